/*
 * Connects to the tracker from the item screen of order 1001, whose stored copy comes from
 * stubs/server/orders.json with status "S". An item that already has a MAC goes straight to the
 * control screen; one without goes through the search screen first, and the result is stored on
 * the item before the control screen is started. The tests then check the device code kept on the
 * item: the IMEI read from the tracker fills an empty code, while a tracker with an empty IMEI
 * leaves the item's code as it was. Items are read back from storage through item, so the
 * assertions see what the screens saved.
 */
package br.com.tellenia.vtkinstaller;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import br.com.tellenia.vtkinstaller.model.InstallerOrderItem;
import br.com.tellenia.vtkinstaller.model.InstallerOrders;
import br.com.tellenia.vtkinstaller.view_controla_dispositivo.ActivityControlaDispositivo;
import br.com.tellenia.vtkinstaller.view_controla_order.ActivityDetalheOrderItem;
import br.com.tellenia.vtkinstaller.view_main.ActivityListaProcuraDispositivos;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connecting to the tracker from an item of a started order ("S", so the item can be edited).
 */
public class OrderItemDeviceTest extends DeviceTestBase {

    @Before
    public void setUp() throws Exception {
        // Set before any screen opens so the IMEI the control screen reads is the one the
        // assertions expect.
        rastreador.imei = "358000000000009";
        // Opens the app as a confirmed installer, which stores the tracker model from the API
        // before any item screen opens.
        DeviceSupport.abreApp();
        JSONArray ordens = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/orders.json")), StandardCharsets.UTF_8));
        // The first order in the file is set to "S" before the list is stored, so its items can be
        // edited.
        ordens.getJSONObject(0).put("status", "S");
        InstallerOrders guardadas = new InstallerOrders(context);
        guardadas.carregaOrdersDoJsonArray(ordens);
        guardadas.gravaOrdersPreferencias();
    }

    private InstallerOrderItem item(int indice) {
        // Reads order 1001 from storage on each call, so an item reflects what was saved, not the
        // object handed to the screen.
        return InstallerOrders.getOrderPeloId(context, "1001", null).getItens().get(indice);
    }

    private ActivityDetalheOrderItem abreItem(int indice) {
        // The item goes to the screen as a Serializable extra under "InstallerOrderItem";
        // DeviceSupport closes the screen after the test.
        return DeviceSupport.abre(ActivityDetalheOrderItem.class,
                new Intent(context, ActivityDetalheOrderItem.class).putExtra("InstallerOrderItem", item(indice)));
    }

    /**
     * Connect on an item without a MAC: the search screen finds the tracker, which is picked and
     * given its password, and the item screen gets the result.
     */
    private static void escolheNaProcura(ActivityDetalheOrderItem tela) throws Exception {
        tela.findViewById(R.id.btnConectaItem).performClick();
        ActivityListaProcuraDispositivos procura = DeviceSupport.abre(tela, ActivityListaProcuraDispositivos.class);
        ListView achados = procura.findViewById(R.id.dispListView);
        // The search runs in the background; the tracker in range is the only device it lists.
        TestSupport.espera(() -> achados.getAdapter().getCount() == 1);
        shadowOf(achados).performItemClick(0);
        DeviceSupport.responde("123456");
        TestSupport.espera(procura::isFinishing);
        // The finished search screen's result is delivered to the item screen by hand.
        DeviceSupport.volta(tela, procura);
    }

    @Test
    public void itemWithMacOpensTheControlScreenAndAnEmptyDeviceCodeGetsTheImei() throws Exception {
        ActivityDetalheOrderItem tela = abreItem(1);
        EditText codigo = tela.findViewById(R.id.edtOrderDetDeviceCode);
        // The device code is emptied so that only the IMEI read from the tracker can fill it.
        codigo.setText("");

        tela.findViewById(R.id.btnConectaItem).performClick();
        ActivityControlaDispositivo controle = DeviceSupport.abre(tela, ActivityControlaDispositivo.class);
        // The control screen got item 5002, the second item of order 1001.
        assertEquals("5002", controle.getInstallerOrderItem().getIdinstallerorderitem());
        // The title shows the IMEI first, so this wait means the IMEI has been read.
        TestSupport.espera(() -> "Disp:358000000000009".equals(controle.getTitle().toString()));
        // Finishing the control screen returns its result, with which the item screen writes the
        // IMEI into the empty field and into storage.
        DeviceSupport.volta(tela, controle);

        assertEquals("358000000000009", codigo.getText().toString());
        assertEquals("358000000000009", item(1).getDevice_code());
    }

    @Test
    public void itemWithoutMacSearchesStoresTheTrackerAndReconnects() throws Exception {
        ActivityDetalheOrderItem tela = abreItem(0);

        escolheNaProcura(tela);

        InstallerOrderItem guardado = item(0);
        // After the search the stored item holds the tracker's MAC, the typed password and the
        // IMEI, joined with bars for one comparison.
        assertEquals("00:11:22:33:44:55|123456|358000000000009", guardado.getBluetooth_mac() + "|"
                + guardado.getBluetooth_password() + "|" + guardado.getDevice_code());
        assertEquals("00:11:22:33:44:55", ((EditText) tela.findViewById(R.id.edtOrderDetDevBTMac)).getText().toString());
        // Once the item is stored the item screen goes on to the control screen.
        DeviceSupport.proxima(tela, ActivityControlaDispositivo.class);
    }

    @Test
    public void aTrackerWithoutImeiKeepsTheItemsDeviceCode() throws Exception {
        // The tracker reports no IMEI, while the item carries its own code, saved before its
        // screen opens.
        rastreador.imei = "";
        InstallerOrderItem comCodigo = item(0);
        comCodigo.setDevice_code("358000000000007");
        InstallerOrders.gravaInstallerOrderItem(comCodigo, context);
        ActivityDetalheOrderItem tela = abreItem(0);

        escolheNaProcura(tela);
        DeviceSupport.proxima(tela, ActivityControlaDispositivo.class);

        assertEquals("358000000000007", ((EditText) tela.findViewById(R.id.edtOrderDetDeviceCode)).getText().toString());
        // The MAC from the search is stored but the device code stays as it was.
        assertEquals("00:11:22:33:44:55|358000000000007", item(0).getBluetooth_mac() + "|" + item(0).getDevice_code());
    }
}
