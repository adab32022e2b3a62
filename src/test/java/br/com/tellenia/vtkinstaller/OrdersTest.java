/*
 * Drives the order screens from the main screen as the confirmation opens it: the orders tab with
 * its filters, refresh and removal, an order's details, status buttons, items and message tabs,
 * and an item's screen with its fields, barcode scan and photos. Each test starts with a confirmed
 * installer set up on the api held by ApiTestBase, whose open orders are 1001 for the installer
 * and the public 1003, with 1002 closed. Screens the app starts are taken from the shadow's
 * started-activity list and built with Robolectric from that Intent, since nothing launches them
 * in a test. Outcomes are checked on screen, in the orders stored in preferences, in the send
 * queue and on the api once the sending thread has run.
 */
package br.com.tellenia.vtkinstaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.com.tellenia.vtkinstaller.model.Installer;
import br.com.tellenia.vtkinstaller.model.InstallerOrder;
import br.com.tellenia.vtkinstaller.model.InstallerOrderItem;
import br.com.tellenia.vtkinstaller.model.InstallerOrders;
import br.com.tellenia.vtkinstaller.util.ActivityHelp;
import br.com.tellenia.vtkinstaller.view_controla_order.ActivityControlaOrders;
import br.com.tellenia.vtkinstaller.view_controla_order.ActivityDetalheOrderItem;
import br.com.tellenia.vtkinstaller.view_controla_order.ActivityFotosOrderItem;
import br.com.tellenia.vtkinstaller.view_main.ActivityMain;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order jobs, from the main screen after confirmation, against the API replacement.
 */
public class OrdersTest extends ApiTestBase {

    /**
     * The confirmed installer, kept to compare its id and app instance with what reaches the api.
     */
    private Installer installer;

    @Before
    public void setUp() throws Exception {
        installer = TestSupport.instaladorConfirmado(api);
    }

    /**
     * Runs what is posted to the main looper, so work a click posts has finished before the
     * asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static InstallerOrder guardada(String id) {
        // Reads the order from preferences; null once it is no longer stored on this device.
        return InstallerOrders.getOrderPeloId(RuntimeEnvironment.getApplication(), id, null);
    }

    /**
     * The main screen as the confirmation opens it, with the orders loaded.
     */
    private ActivityMain abreMain() throws Exception {
        // The orders arrive in the background, so the method waits until the list shows the two
        // open ones, 1001 and 1003.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, new Intent().putExtra("Inicial", true)).setup().get();
        TestSupport.espera(() -> ids(main).size() == 2);
        return main;
    }

    private static List<String> ids(ActivityMain main) {
        // Collects the order ids in list order from the adapter, so a position can be found by id.
        ListView lista = main.findViewById(R.id.ordersListView);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            ids.add(((InstallerOrder) lista.getAdapter().getItem(i)).getIdinstallerorder());
        }
        return ids;
    }

    private static View linha(ListView lista, int posicao) {
        // A new row view for the position, which performItemClick and the row's own buttons act
        // on.
        return lista.getAdapter().getView(posicao, null, lista);
    }

    private static ActivityControlaOrders abreOrder(ActivityMain main, String id) {
        ListView lista = main.findViewById(R.id.ordersListView);
        int posicao = ids(main).indexOf(id);
        // The click makes the main screen start the order screen; its Intent is taken from the
        // shadow and used to build that screen.
        lista.performItemClick(linha(lista, posicao), posicao, posicao);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityControlaOrders.class, intent).setup().get();
    }

    private static void pagina(Activity activity, int pagina) {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(pagina);
        // Changing the page can post work, so the looper is idled before the caller reads the
        // page.
        idle();
    }

    private static void clica(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The item screen of order 1001, opened from its vehicles tab after the order is started.
     */
    private ActivityDetalheOrderItem abreItem(String idItem, boolean iniciaOrder) throws Exception {
        ActivityControlaOrders order = abreOrder(abreMain(), "1001");
        if (iniciaOrder) {
            // The first status button starts the order, which the item screen needs before it
            // allows edits.
            clica(order, R.id.btnMudaStatus1);
        }
        pagina(order, 1);
        ListView itens = order.findViewById(R.id.lstItensOrder);
        // Only two items are used: 5001 is at row 0, and any other id is taken as row 1, which is
        // 5002.
        int posicao = idItem.equals("5001") ? 0 : 1;
        itens.performItemClick(linha(itens, posicao), posicao, posicao);
        Intent intent = shadowOf(order).getNextStartedActivity();
        // The item screen is built from the Intent the order screen started, which carries the
        // item as an extra.
        return Robolectric.buildActivity(ActivityDetalheOrderItem.class, intent).setup().get();
    }

    private static InstallerOrderItem itemGuardado(String idItem) {
        // Looks the item up by id in the stored order 1001; an id not found fails the test with
        // the id as message.
        for (InstallerOrderItem item : guardada("1001").getItens()) {
            if (item.getIdinstallerorderitem().equals(idItem)) {
                return item;
            }
        }
        throw new AssertionError(idItem);
    }

    private static String filaOrders() {
        // The stored order send queue as JSON array text, or "" if nothing was ever queued.
        return RuntimeEnvironment.getApplication().getSharedPreferences("listaOrdersGravar", 0).getString("ListaGravarOrders", "");
    }

    // --- Orders tab

    @Test
    public void firstStartLoadsTheInstallersAndPublicOrders() throws Exception {
        ActivityMain main = abreMain();

        // Both the installer's order 1001 and the public 1003 are listed on first start.
        assertEquals(2, ids(main).size());
        assertTrue(ids(main).contains("1001"));
        assertTrue(ids(main).contains("1003"));
    }

    @Test
    public void refreshLoadsAgainAndDropsAnOrderTheApiSetToN() throws Exception {
        ActivityMain main = abreMain();
        // The api's copy of 1001 is changed in place: status "N" and a last update later than any
        // stored, so the refresh takes it and the merge drops it.
        JsonObject order = api.order("1001");
        order.addProperty("status", "N");
        order.addProperty("last_updated", "2099-01-01 00:00:00");

        clica(main, R.id.fabRefreshOrders);
        // The refresh runs in the background; the list shrinks to one and 1001 is gone from
        // storage too.
        TestSupport.espera(() -> ids(main).size() == 1);

        assertEquals("1003", ids(main).get(0));
        assertEquals(null, guardada("1001"));
    }

    @Test
    public void checkboxesFilterOpenAndClosedOrders() throws Exception {
        ActivityMain main = abreMain();

        // Ticking closed orders adds 1002 to the two open ones; unticking open ones then leaves
        // only 1002.
        clica(main, R.id.checkbox_ordens_fechadas);
        assertEquals(3, ids(main).size());
        clica(main, R.id.checkbox_ordens_abertas);
        assertEquals(1, ids(main).size());
        assertEquals("1002", ids(main).get(0));
        assertFalse(((CheckBox) main.findViewById(R.id.checkbox_ordens_abertas)).isChecked());
    }

    @Test
    public void longPressRemovesTheOrderFromThisDeviceOnly() throws Exception {
        ActivityMain main = abreMain();
        ListView lista = main.findViewById(R.id.ordersListView);
        int posicao = ids(main).indexOf("1003");

        AdapterView.OnItemLongClickListener longo = lista.getOnItemLongClickListener();
        // The long-press listener is called with the row's view and position; OK in its
        // confirmation removes 1003.
        longo.onItemLongClick(lista, linha(lista, posicao), posicao, posicao);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(1, ids(main).size());
        assertEquals(null, guardada("1003"));
        // The api still has 1003 as "P", so the removal touched only this device.
        assertEquals("P", api.order("1003").get("status").getAsString());
    }

    @Test
    public void helpButtonShowsTheOrdersListHelp() throws Exception {
        ActivityMain main = abreMain();

        clica(main, R.id.fabHelpOrders);
        // The help screen is built from the Intent the button started; its web view and image are
        // set up.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, intent).setup().get();

        assertNotNull(help.findViewById(R.id.webView1));
        assertNotNull(((ImageView) help.findViewById(R.id.imageView4)).getDrawable());
    }

    // --- An order

    @Test
    public void detailsTabShowsTheOrderAndItsMap() throws Exception {
        ActivityControlaOrders order = abreOrder(abreMain(), "1001");
        ListView detalhes = order.findViewById(R.id.lstDetalhesOrder);

        // The details tab lists 15 rows for order 1001, the first showing the customer.
        assertEquals(15, detalhes.getAdapter().getCount());
        assertEquals("Transportadora Andrade Ltda", ((TextView) linha(detalhes, 0).findViewById(R.id.secondLine_detOrder)).getText().toString());
        // Order 1001 starts out shown as "Disponível".
        assertEquals("Disponível", texto(order, R.id.txtEstadoOrder));
        clica(order, R.id.btnCoordenadas);
        // The coordinates button starts a geo: Intent with the order's position to six decimals.
        assertTrue(shadowOf(order).getNextStartedActivity().getData().toString().startsWith("geo:-22.905600,-47.060799"));
    }

    @Test
    public void startSuspendAndFinishAreStoredAndReachTheApi() throws Exception {
        ActivityControlaOrders order = abreOrder(abreMain(), "1001");
        assertEquals("Iniciar", texto(order, R.id.btnMudaStatus1));

        // Starting stores "S" and the buttons change to suspend and finish.
        clica(order, R.id.btnMudaStatus1);
        assertEquals("S", guardada("1001").getStatus());
        assertEquals("Suspender", texto(order, R.id.btnMudaStatus1));
        assertEquals("Finalizar", texto(order, R.id.btnMudaStatus2));
        // Suspending stores "L"; the first button then starts it again as "S" so the second can
        // finish it.
        clica(order, R.id.btnMudaStatus1);
        assertEquals("L", guardada("1001").getStatus());
        clica(order, R.id.btnMudaStatus1);
        clica(order, R.id.btnMudaStatus2);
        // A finished order hides the first status button.
        assertEquals("F", guardada("1001").getStatus());
        assertEquals(View.GONE, order.findViewById(R.id.btnMudaStatus1).getVisibility());

        // The sending thread delivers the final "F" to the api and leaves the stored queue as
        // "[]".
        TestSupport.espera(() -> "F".equals(api.order("1001").get("status").getAsString()) && "[]".equals(filaOrders()));
    }

    @Test
    public void reservingAPublicOrderAndGivingItBack() throws Exception {
        ActivityControlaOrders order = abreOrder(abreMain(), "1003");
        // A public order offers "Reservar"; reserving stores it as "L".
        assertEquals("Reservar", texto(order, R.id.btnMudaStatus1));

        clica(order, R.id.btnMudaStatus1);
        assertEquals("L", guardada("1003").getStatus());
        // Giving it back removes it from storage, finishes the screen and sends status "N" with
        // this installer's id.
        clica(order, R.id.btn_return);

        assertEquals(null, guardada("1003"));
        assertTrue(order.isFinishing());
        TestSupport.espera(() -> "N".equals(api.order("1003").get("status").getAsString()));
        assertEquals(installer.getIdinstaller(), api.order("1003").get("idinstaller").getAsString());
    }

    @Test
    public void startingASecondOrderShowsTheError() throws Exception {
        ActivityMain main = abreMain();
        // Order 1001 is started first.
        clica(abreOrder(main, "1001"), R.id.btnMudaStatus1);
        ActivityControlaOrders publica = abreOrder(main, "1003");
        // The first click reserves 1003 as "L"; the second one tries to start it.
        clica(publica, R.id.btnMudaStatus1);

        clica(publica, R.id.btnMudaStatus1);

        // The start is refused: 1003 stays "L" and the dialog names the customer of the started
        // order 1001.
        assertEquals("L", guardada("1003").getStatus());
        assertEquals(publica.getString(R.string.order_already_inicialize) + "Transportadora Andrade Ltda",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void detailsHelpShowsItsText() throws Exception {
        ActivityControlaOrders order = abreOrder(abreMain(), "1001");

        clica(order, R.id.fabHelpDadosOrdemInstalacao);
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, shadowOf(order).getNextStartedActivity()).setup().get();

        // This help button opens the topic at index 2 of help_topicos.
        assertEquals(help.getResources().getStringArray(R.array.help_topicos)[2], texto(help, R.id.section_label));
    }

    @Test
    public void itemsTabListsRefreshesAndOpensAVehicle() throws Exception {
        ActivityControlaOrders order = abreOrder(abreMain(), "1001");
        pagina(order, 1);
        ListView itens = order.findViewById(R.id.lstItensOrder);
        // Two items are listed; the api's first item is then edited in place with a new vehicle
        // name and an extra field.
        assertEquals(2, itens.getAdapter().getCount());
        JsonObject primeiro = api.order("1001").getAsJsonArray("itens").get(0).getAsJsonObject();
        primeiro.addProperty("vehicle", "Caminhão Volvo");
        // a field the app does not know yet
        primeiro.addProperty("vehicle_year", "2020");

        clica(order, R.id.button_refresh_itens_order);
        // The refresh is in the background; the wait ends when the first row shows the new name.
        TestSupport.espera(() -> "Caminhão Volvo".equals(((TextView) linha(itens, 0).findViewById(R.id.firstLine_itensOrder)).getText().toString()));

        itens.performItemClick(linha(itens, 1), 1, 1);
        Intent intent = shadowOf(order).getNextStartedActivity();
        assertEquals(ActivityDetalheOrderItem.class.getName(), intent.getComponent().getClassName());
        // The item goes to its screen as a Serializable extra under "InstallerOrderItem".
        assertEquals("5002", ((InstallerOrderItem) intent.getSerializableExtra("InstallerOrderItem")).getIdinstallerorderitem());
    }

    @Test
    public void messageTabSavesTheMessageWithTheOrder() throws Exception {
        ActivityControlaOrders order = abreOrder(abreMain(), "1001");
        // Page 2 is the message tab.
        pagina(order, 2);

        ((EditText) order.findViewById(R.id.edt_description)).setText("Cliente pediu para chegar cedo");
        clica(order, R.id.btn_save);

        assertEquals("Cliente pediu para chegar cedo", guardada("1001").getInstaller_message());
        // Saving the message stores it with the order and puts the order in the send queue.
        assertTrue(filaOrders().contains("Cliente pediu para chegar cedo"));
    }

    // --- The item screen

    @Test
    public void itemFieldsAreEditedAndSavedWhileTheOrderIsStarted() throws Exception {
        // The order is started first so the item's fields can be edited.
        ActivityDetalheOrderItem item = abreItem("5001", true);

        ((EditText) item.findViewById(R.id.edtHoraInicioTesteIgnicao)).setText("Caminhão VW Constellation");
        ((EditText) item.findViewById(R.id.edtOrderDetDeviceCode)).setText("358000000000099");
        // The text typed into edtHoraInicioTesteIgnicao is what getVehicle returns after saving.
        clica(item, R.id.btnGravaItem);

        assertEquals("Caminhão VW Constellation", itemGuardado("5001").getVehicle());
        assertEquals("358000000000099", itemGuardado("5001").getDevice_code());
        assertTrue(filaOrders().contains("Caminhão VW Constellation"));
    }

    @Test
    public void itemCannotBeEditedUnlessTheOrderIsStarted() throws Exception {
        ActivityDetalheOrderItem item = abreItem("5001", false);

        // Without a started order both the field and the save button are disabled.
        assertFalse(item.findViewById(R.id.edtHoraInicioTesteIgnicao).isEnabled());
        assertFalse(item.findViewById(R.id.btnGravaItem).isEnabled());
    }

    @Test
    public void deviceCodeOfAnotherItemIsRefused() throws Exception {
        ActivityDetalheOrderItem item = abreItem("5001", true);

        ((EditText) item.findViewById(R.id.edtOrderDetDeviceCode)).setText("358000000000001");
        ((EditText) item.findViewById(R.id.edtHoraInicioTesteIgnicao)).setText("Outro");
        // 358000000000001 is the code of item 5002, so saving is refused with a dialog.
        clica(item, R.id.btnGravaItem);

        assertEquals(item.getString(R.string.other_device_same_serial),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing was saved: the code stays empty and the vehicle keeps its api value.
        assertEquals("", itemGuardado("5001").getDevice_code());
        assertEquals("Caminhão VW Delivery", itemGuardado("5001").getVehicle());
    }

    @Test
    public void clearingTheDeviceSavesEmptyDeviceFields() throws Exception {
        ActivityDetalheOrderItem item = abreItem("5002", true);

        // Clearing the device empties code, MAC and password in storage in one step.
        clica(item, R.id.btnLimpaDev);

        assertEquals("", itemGuardado("5002").getDevice_code());
        assertEquals("", itemGuardado("5002").getBluetooth_mac());
        assertEquals("", itemGuardado("5002").getBluetooth_password());
    }

    private static Bitmap qrCode(String texto) throws Exception {
        BitMatrix matriz = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 240, 240);
        // The bitmap is sized from the matrix, here 240 by 240, and filled black where a module is
        // set, white elsewhere.
        Bitmap bitmap = Bitmap.createBitmap(matriz.getWidth(), matriz.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matriz.getWidth(); x++) {
            for (int y = 0; y < matriz.getHeight(); y++) {
                bitmap.setPixel(x, y, matriz.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void barcodeFillsTheDeviceFromAnImeiOrAFullLabel() throws Exception {
        ActivityDetalheOrderItem item = abreItem("5001", true);

        clica(item, R.id.btnBarcode);
        // A plain IMEI fills only the device code.
        TestSupport.fotografa(item, qrCode("358000000000777"));
        assertEquals("358000000000777", itemGuardado("5001").getDevice_code());

        clica(item, R.id.btnBarcode);
        // The full label puts the IMEI, then a slash and "800X_1.05" run into the password, then a
        // slash and the MAC; the three device fields are taken from it.
        TestSupport.fotografa(item, qrCode("358000000000888" + "/800X_1.05" + "AB12CD" + "/" + "00:11:22:33:44:77"));
        assertEquals("358000000000888", itemGuardado("5001").getDevice_code());
        assertEquals("AB12CD", itemGuardado("5001").getBluetooth_password());
        assertEquals("00:11:22:33:44:77", itemGuardado("5001").getBluetooth_mac());
    }

    @Test
    public void eachPhotoSlotTakesKeepsShowsAndQueuesAPicture() throws Exception {
        ActivityDetalheOrderItem item = abreItem("5001", true);
        clica(item, R.id.btnFotos);
        ActivityFotosOrderItem fotos = Robolectric.buildActivity(ActivityFotosOrderItem.class,
                shadowOf(item).getNextStartedActivity()).setup().get();
        // The slots are in photo type order, so the slot at index tipo stores a photo of that
        // type.
        int[] slots = {R.id.imgFotoFrenteVeiculo, R.id.imgFotoFrenteDocumento, R.id.imgFotoVersoDocumento,
                R.id.imgFotoLocalInstalacao, R.id.imgFotoOutros};

        for (int tipo = 0; tipo < slots.length; tipo++) {
            clica(fotos, slots[tipo]);
            // Each slot gets a picture of its own colour; it is kept under "photo_5001_" plus the
            // type, with the type in its JSON.
            TestSupport.fotografa(fotos, TestSupport.foto(Color.rgb(10 * tipo, 100, 200)));
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("photo_5001_" + tipo, 0)
                    .getString("photo_5001_" + tipo, "").contains("\"type\":" + tipo));
        }

        // All five types were also queued for sending.
        String fila = RuntimeEnvironment.getApplication().getSharedPreferences("listaOrderPhotosGravar", 0).getString("ListaGravarOrderPhoto", "");
        for (int tipo = 0; tipo < slots.length; tipo++) {
            assertTrue(fila.contains("\"type\":" + tipo));
        }
        // Once the sending thread delivers a photo, it carries the item id and this installer's
        // app instance.
        TestSupport.espera(() -> !api.fotos().isEmpty());
        assertEquals("5001", api.fotos().get(0).get("idinstallerorderitem").getAsString());
        assertEquals(installer.getApp_instance(), api.fotos().get(0).get("app_instance").getAsString());
    }
}
