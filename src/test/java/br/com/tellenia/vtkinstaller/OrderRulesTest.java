/*
 * Tests the order rules in InstallerOrders and WebServiceVelotrack directly, without screens, with
 * a confirmed installer set up on the api held by ApiTestBase before each test. Orders are built
 * by hand with orders, which takes id, status and last_updated in triples, or read from the api
 * through Jackson with daApi; guarda stores a list as the app's preferences. The send tests put
 * orders and photos in the service's queues, kept in shared preferences, start its sending thread
 * and then wait for the api or the stored queue to show the outcome.
 */
package br.com.tellenia.vtkinstaller;

import br.com.tellenia.vtkinstaller.model.InstallerOrder;
import br.com.tellenia.vtkinstaller.model.InstallerOrderItem;
import br.com.tellenia.vtkinstaller.model.InstallerOrderPhoto;
import br.com.tellenia.vtkinstaller.model.InstallerOrders;
import br.com.tellenia.vtkinstaller.util.WebServiceVelotrack;

import com.android.volley.NetworkDispatcher;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the order jobs rest on: merging, the one started order, device codes, and the queues
 * that the sending thread empties.
 */
public class OrderRulesTest extends ApiTestBase {

    @Before
    public void setUp() throws Exception {
        TestSupport.instaladorConfirmado(api);
    }

    /**
     * The argument count must be a multiple of three: orders("1", "L", "2024-01-01 10:00:00")
     * gives one order with customer "Cliente 1", that date and no items.
     */
    private static JSONArray orders(String... idStatusData) throws Exception {
        JSONArray lista = new JSONArray();
        for (int i = 0; i < idStatusData.length; i += 3) {
            lista.put(new org.json.JSONObject().put("idinstallerorder", idStatusData[i]).put("status", idStatusData[i + 1])
                    .put("customer", "Cliente " + idStatusData[i]).put("last_updated", idStatusData[i + 2])
                    .put("itens", new JSONArray()));
        }
        return lista;
    }

    private InstallerOrder daApi(String id) throws Exception {
        // The api's JSON for the order is read into an InstallerOrder with Jackson; each call
        // gives a new object.
        return new ObjectMapper().readValue(api.order(id).toString(), InstallerOrder.class);
    }

    private void guarda(JSONArray lista) {
        InstallerOrders orders = new InstallerOrders(context);
        orders.carregaOrdersDoJsonArray(lista);
        orders.gravaOrdersPreferencias();
    }

    @Test
    public void mergeReplacesByIdDropsStatusNAndKeepsTheNewestDate() throws Exception {
        InstallerOrders orders = new InstallerOrders(context);
        // First load: orders 1 and 2, both "L".
        orders.carregaOrdersDoJsonArray(orders("1", "L", "2024-01-01 10:00:00", "2", "L", "2024-02-01 10:00:00"));

        // The second load replaces 1 by id, drops 2 because its status is now "N" and adds 3; the
        // last update becomes the newest date seen, 2024-03-02 from the dropped order, not
        // 2024-03-01.
        orders.carregaOrdersDoJsonArray(orders("1", "S", "2024-03-01 10:00:00", "2", "N", "2024-03-02 10:00:00",
                "3", "P", "2024-01-05 10:00:00"));

        assertEquals(2, orders.getCount());
        assertEquals("S", InstallerOrders.getOrderPeloId(context, "1", orders).getStatus());
        assertNull(InstallerOrders.getOrderPeloId(context, "2", orders));
        assertEquals("P", InstallerOrders.getOrderPeloId(context, "3", orders).getStatus());
        assertEquals("2024-03-02 10:00:00", orders.getLastUpdated());
    }

    @Test
    public void onlyAStartedOrderBlocksStartingAnother() throws Exception {
        guarda(orders("1", "F", "2024-01-01 10:00:00", "2", "L", "2024-01-01 10:00:00"));
        // One order is finished and the other free, so nothing blocks starting an order and no
        // message is returned.
        assertNull(InstallerOrders.verificaIniciarOrder(context));

        guarda(orders("1", "F", "2024-01-01 10:00:00", "2", "S", "2024-01-01 10:00:00"));
        // With order 2 started, the message is the fixed text followed by its customer.
        assertEquals(context.getString(R.string.order_already_inicialize) + "Cliente 2", InstallerOrders.verificaIniciarOrder(context));
    }

    @Test
    public void anItemMayKeepItsOwnDeviceCodeAndEmptyCodesNeverClash() throws Exception {
        InstallerOrders orders = new InstallerOrders(context);
        // Order 1001 from the api is stored; its second item has a device code and its first an
        // empty one, and both are edited on separate copies.
        orders.getInstallerOrders().add(daApi("1001"));
        orders.gravaOrdersPreferencias();
        InstallerOrderItem comCodigo = daApi("1001").getItens().get(1);
        InstallerOrderItem semCodigo = daApi("1001").getItens().get(0);
        comCodigo.setVehicle("Renomeado");
        semCodigo.setVehicle("Outro");

        // A null answer means the item was saved: keeping its own code is no clash, and an empty
        // code is saved as well.
        assertNull(InstallerOrders.gravaInstallerOrderItem(comCodigo, context));
        assertNull(InstallerOrders.gravaInstallerOrderItem(semCodigo, context));
        assertEquals("Renomeado", InstallerOrders.getOrderPeloId(context, "1001", null).getItens().get(1).getVehicle());
        assertEquals("Outro", InstallerOrders.getOrderPeloId(context, "1001", null).getItens().get(0).getVehicle());
    }

    @Test
    public void aFailedSendKeepsTheOrderFirstInTheQueue() throws Exception {
        // With the server down each send fails, and the thread reports it with a toast starting
        // "Erro gravacao2".
        TestSupport.servidorFora();
        WebServiceVelotrack ws = WebServiceVelotrack.getInstance(context);
        ws.updateOrder(daApi("1001"));
        ws.updateOrder(daApi("1002"));

        ws.iniciaThreadGravaOrders();
        TestSupport.espera(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Erro gravacao2"));

        // The stored queue still holds both orders with 1001 first, so a failed send neither drops
        // nor reorders the head.
        JSONArray fila = new JSONArray(context.getSharedPreferences("listaOrdersGravar", 0).getString("ListaGravarOrders", ""));
        assertEquals(2, fila.length());
        assertEquals("1001", fila.getJSONObject(0).getString("idinstallerorder"));
    }

    @Test
    public void queuesStoredBeforeARestartAreLoadedAndSent() throws Exception {
        InstallerOrder order = daApi("1001");
        order.setStatus("S");
        InstallerOrderPhoto foto = InstallerOrderPhoto.carregaPreferencias(context, "5001", 3);
        foto.setPhoto("AAAA");
        WebServiceVelotrack.getInstance(context).updateOrder(order);
        WebServiceVelotrack.getInstance(context).updateOrderItemPhoto(foto);

        // Clearing the singleton gives a new instance with only the queues stored in shared
        // preferences to go on, as after a restart.
        Field instance = WebServiceVelotrack.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Counts Volley's network threads before the new instance starts, so the check below sees
        // how many it added.
        long antes = despachantes();
        WebServiceVelotrack.getInstance(context).iniciaThreadGravaOrders();

        // Waits until the order reached the api as "S", the one photo arrived and the stored photo
        // queue is the empty JSON array.
        TestSupport.espera(() -> "S".equals(api.order("1001").get("status").getAsString()) && api.fotos().size() == 1
                && "[]".equals(context.getSharedPreferences("listaOrderPhotosGravar", 0).getString("ListaGravarOrderPhoto", "")));
        assertEquals(3, api.fotos().get(0).get("type").getAsInt());
        assertEquals("5001", api.fotos().get(0).get("idinstallerorderitem").getAsString());
        // both sends went through the one request queue of the service (four network threads)
        assertTrue(despachantes() - antes <= 4);
    }

    /**
     * Counts the live threads, across the whole JVM, that are Volley NetworkDispatcher instances.
     */
    private static long despachantes() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
