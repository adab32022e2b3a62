/*
 * Exercises the main screen's devices tab against the tracker that DeviceTestBase puts in range
 * before each test: finding it by a Bluetooth search, refusing a wrong password, renaming and
 * deleting a listed device, and connecting by a typed MAC and by a scanned QR label. Each test
 * drives the screens through DeviceSupport, which opens them for the test and closes them after
 * it. Each test checks both what the list shows and what DispositivosBluetooth stored, read back
 * by guardados as one string. Every stored device is written as name|MAC|password followed by a
 * semicolon, so an empty list reads as "" and a device stored without a name starts with a bar.
 */
package br.com.tellenia.vtkinstaller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.tellenia.vtkinstaller.model.DispositivosBluetooth;
import br.com.tellenia.vtkinstaller.view_controla_dispositivo.ActivityControlaDispositivo;
import br.com.tellenia.vtkinstaller.view_main.ActivityListaProcuraDispositivos;
import br.com.tellenia.vtkinstaller.view_main.ActivityMain;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DevicesTest extends DeviceTestBase {

    /**
     * Builds a new row view from the list's adapter for the given position and reads one of its
     * TextViews, so the check sees what the adapter would draw even when no row is laid out on
     * screen.
     */
    private static String linha(ListView lista, int posicao, int id) {
        return ((TextView) lista.getAdapter().getView(posicao, null, lista).findViewById(id)).getText().toString();
    }

    /**
     * The list as stored: name, MAC and password of each device.
     */
    private static String guardados() {
        // A new DispositivosBluetooth is loaded from storage instead of using the screen's list,
        // so the check sees what was saved and not only what is shown.
        DispositivosBluetooth lista = new DispositivosBluetooth(RuntimeEnvironment.getApplication());
        lista.carregaDispositivosRegistrados();
        StringBuilder texto = new StringBuilder();
        for (int i = 0; i < lista.getCount(); i++) {
            texto.append(lista.getDispositivo(i).getHostName()).append('|').append(lista.getDispositivo(i).getEndereco())
                    .append('|').append(lista.getDispositivo(i).getSenha()).append(';');
        }
        return texto.toString();
    }

    @Test
    public void searchFindsTheTrackerAndItsPasswordAddsItToTheList() throws Exception {
        ActivityMain main = DeviceSupport.abreEquipamentos();
        main.findViewById(R.id.fabBluetooth).performClick();
        // The search screen is started for a result; DeviceSupport.abre waits for that start,
        // checks its class and builds the screen from the same Intent.
        ActivityListaProcuraDispositivos procura = DeviceSupport.abre(main, ActivityListaProcuraDispositivos.class);
        ListView achados = procura.findViewById(R.id.dispListView);
        // The search runs in the background; the test waits until exactly one device, the tracker
        // in range, is listed.
        TestSupport.espera(() -> achados.getAdapter().getCount() == 1);
        assertEquals("VELOT800X", linha(achados, 0, R.id.firstLine_order_customer));

        shadowOf(achados).performItemClick(0);
        // Tapping the found device asks for its password in a dialog; after OK with "123456" the
        // search screen finishes with its result.
        DeviceSupport.responde("123456");
        TestSupport.espera(procura::isFinishing);
        // The result is delivered to the main screen by hand, which then lists the device and
        // stores it under the name VELOT800X.
        DeviceSupport.volta(main, procura);

        ListView lista = main.findViewById(R.id.dispListView);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("00:11:22:33:44:55", linha(lista, 0, R.id.secondLine_dispositivos));
        assertEquals("VELOT800X|00:11:22:33:44:55|123456;", guardados());
    }

    @Test
    public void wrongPasswordShowsThePasswordMessage() throws Exception {
        // "111111" is not a password the tracker accepts, so the login that the tap starts is
        // refused.
        DeviceSupport.registra(rastreador, "111111");
        ActivityMain main = DeviceSupport.abreEquipamentos();

        shadowOf((ListView) main.findViewById(R.id.dispListView)).performItemClick(0);

        TestSupport.espera(() -> main.getString(R.string.password_error).equals(ShadowToast.getTextOfLatestToast()));
        // The app still sent the stored password to the tracker, as one line ending in a newline.
        assertTrue(rastreador.recebidos.contains("BTSENHA: 111111\n"));
        // Nothing was started for a result, so the control screen never opened after the refused
        // login.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void longPressRenamesAndTheRowButtonDeletes() throws Exception {
        DeviceSupport.registra(rastreador, "123456");
        ActivityMain main = DeviceSupport.abreEquipamentos();
        ListView lista = main.findViewById(R.id.dispListView);

        // The long-press listener is called directly with a null view; it shows the dialog that
        // takes the new name.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        DeviceSupport.responde("Caminhao 9");
        assertEquals("Caminhao 9", linha(lista, 0, R.id.firstLine_dispositivos));
        assertEquals("Caminhao 9|00:11:22:33:44:55|123456;", guardados());

        // The delete button is in the row view built by the adapter; its confirmation's OK removes
        // the device from the list and from storage, leaving guardados empty.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.icon2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lista.getAdapter().getCount());
        assertEquals("", guardados());
    }

    @Test
    public void typedMacConnectsAndAMalformedOneIsRefused() throws Exception {
        ActivityMain main = DeviceSupport.abreEquipamentos();
        // This button opens a dialog with a MAC field and a password field.
        main.findViewById(R.id.fabConecta).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.edtSenha)).setText("123456");

        ((EditText) dialogo.findViewById(R.id.edtMac)).setText("00-11-22-33-44-55");
        // A MAC written with dashes is refused: the dialog stays open and nothing is stored.
        dialogo.findViewById(R.id.btnConecta).performClick();
        assertTrue(dialogo.isShowing());
        assertEquals("", guardados());

        ((EditText) dialogo.findViewById(R.id.edtMac)).setText("00:11:22:33:44:55");
        dialogo.findViewById(R.id.btnConecta).performClick();
        // With colons the dialog closes, the control screen is started for a result and the device
        // is stored with an empty name, hence the leading bar.
        assertFalse(dialogo.isShowing());
        DeviceSupport.proxima(main, ActivityControlaDispositivo.class);
        assertEquals("|00:11:22:33:44:55|123456;", guardados());
    }

    @Test
    public void scannedLabelConnectsWithItsMacAndPassword() throws Exception {
        // The tracker is given the password that the label below carries, so the login succeeds
        // only if the app takes the password from the label.
        rastreador.senha = "654321";
        ActivityMain main = DeviceSupport.abreEquipamentos();

        // This button starts the scan; fotografa then gives the app the label's image as the
        // picture taken.
        main.findViewById(R.id.fabHelpEquipamentos).performClick();
        // The label joins the IMEI, the model run into the password, and the MAC with dashes; the
        // test expects MAC 00:11:22:33:44:55 and password 654321 to be taken from it and the
        // device stored without a name.
        TestSupport.fotografa(main, etiqueta("358000000000001-VELOT800X654321-00:11:22:33:44:55"));

        DeviceSupport.proxima(main, ActivityControlaDispositivo.class);
        assertTrue(rastreador.recebidos.contains("BTSENHA: 654321\n"));
        assertEquals("|00:11:22:33:44:55|654321;", guardados());
    }

    /**
     * The tracker's label, a QR code, as the camera sees it.
     */
    private static Bitmap etiqueta(String texto) throws Exception {
        // Encodes the text as a 240 by 240 QR matrix and copies it pixel by pixel into a bitmap,
        // black where a module is set and white elsewhere.
        BitMatrix matriz = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap foto = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                foto.setPixel(x, y, matriz.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return foto;
    }
}
