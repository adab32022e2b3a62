package br.com.tellenia.vtkinstaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import br.com.tellenia.vtkinstaller.model.DispositivosBluetooth;
import br.com.tellenia.vtkinstaller.model.Installer;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;
import br.com.tellenia.vtkinstaller.util.Constants;
import br.com.tellenia.vtkinstaller.util.Globais;
import br.com.tellenia.vtkinstaller.util.SharedPreferencesService;
import br.com.tellenia.vtkinstaller.view_controla_dispositivo.ActivityControlaDispositivo;
import br.com.tellenia.vtkinstaller.view_main.ActivityMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import rastreador.Rastreador;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device tests share: a tracker in range (stubs/device), the main screen on its devices
 * tab, the screens the app starts, and closing all of it after each test.
 */
public final class DeviceSupport {

    /**
     * Every screen opened through abre(Class, Intent) is kept here so that fim() can close it. The
     * list is static, so fim() must clear it or it carries over to the next test.
     */
    private static final List<ActivityController<?>> abertas = new ArrayList<>();
    /**
     * This is the tracker of the running test. fim() only drops a link and waits for the reading
     * thread when a tracker was put in range.
     */
    private static Rastreador rastreador;

    private DeviceSupport() {
    }

    /**
     * ConexaoBluetooth and Globais keep static state, the Bluetooth adapter among it, from one test
     * to the next, while each test has a new adapter: that state is cleared, Bluetooth is turned on
     * and a new tracker is put in range.
     */
    public static Rastreador novoRastreador() throws Exception {
        // The adapter is fetched again each time because each test gets a new default adapter, and
        // the one kept in ConexaoBluetooth would belong to the previous test.
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        // These fields are set to null so that nothing from the previous test's connection
        // (handlers, socket, streams, version) is carried into this one.
        for (String campo : new String[]{"instance", "mHandler", "mLogHandler", "mmSocket", "mmInStream", "mmOutStream", "mVersaoDispositivo"}) {
            TestSupport.muda(ConexaoBluetooth.class, campo, null);
        }
        TestSupport.muda(ConexaoBluetooth.class, "mBluetoothAdapter", adaptador);
        // The connection state goes back to STATE_NONE, so the new test never starts
        // mid-connection.
        TestSupport.muda(ConexaoBluetooth.class, "mEstado", ConexaoBluetooth.STATE_NONE);
        TestSupport.muda(ConexaoBluetooth.class, "mImeiDevice", "");
        // Globais also survives between tests. abreControle compares device_code with the
        // tracker's IMEI, so a code left over from an earlier test could pass that check.
        TestSupport.muda(Globais.class, "instance", null);
        TestSupport.muda(Globais.class, "device_code", null);
        TestSupport.muda(Globais.class, "device_version", null);
        rastreador = new Rastreador().liga();
        return rastreador;
    }

    /**
     * Closes the screens opened here (their threads end with them) and drops the tracker's link,
     * waiting until the app has stopped reading it.
     */
    public static void fim() throws Exception {
        // The screens are closed in lifecycle order. A screen the test already finished may throw
        // here; that is ignored so the remaining screens still close.
        for (ActivityController<?> controller : abertas) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed
            }
        }
        // The list is cleared so the next test does not try to close these screens a second time.
        abertas.clear();
        if (rastreador != null) {
            // The tracker is dropped first, then the test waits until mThreadConnected is null.
            // This keeps a reader left from this test from consuming the next test's tracker.
            rastreador.derrubaLink();
            Field leitura = ConexaoBluetooth.class.getDeclaredField("mThreadConnected");
            leitura.setAccessible(true);
            TestSupport.espera(() -> leitura.get(null) == null);
        }
    }

    /**
     * A confirmed installer opens the app, which stores the tracker model it gets from the API.
     */
    public static ActivityMain abreApp() throws Exception {
        Installer installer = new Installer();
        // Status "C" is the confirmed installer; the app_instance value is only a fixed text.
        installer.setStatus("C");
        installer.setApp_instance("instancia-1");
        installer.gravaPreferencias(RuntimeEnvironment.getApplication());
        // The cast fails if the app opens anything other than ActivityMain.
        ActivityMain main = (ActivityMain) AppStart.inicia();
        // getInfo stays null until the model from the API is stored. Returning before that would
        // race the request.
        TestSupport.espera(() -> SharedPreferencesService.getInfo(main) != null);
        return main;
    }

    /**
     * The app opened on the main screen's devices tab.
     */
    public static ActivityMain abreEquipamentos() throws Exception {
        ActivityMain main = abreApp();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(Constants.PAGINA_MAIN_DISPOSITIVOS);
        // Idling the main looper runs what the page change queued, so the tab's list exists before
        // the test touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Opens the screen that the app started next for a result, as the phone does.
     */
    public static <T extends Activity> T abre(Activity chamador, Class<T> classe) throws Exception {
        Intent intent = proxima(chamador, classe).intent;
        // Only the control screen has to wait for the login answer; other screens open at once.
        if (classe == ActivityControlaDispositivo.class) {
            esperaLogin();
        }
        return abre(classe, intent);
    }

    /**
     * The app sends its answer to the login (BTCSENHA) just after it reports the login to the
     * screen; on the phone that answer is on its way long before the control screen is up and
     * sends its first command, so the test waits for it too.
     */
    public static void esperaLogin() throws Exception {
        TestSupport.espera(() -> {
            synchronized (rastreador.recebidos) {
                // This walks back from the newest message. A BTCSENHA found first means the latest
                // login was answered. A BTSENHA found first means that login is still unanswered.
                for (int i = rastreador.recebidos.size() - 1; i >= 0; i--) {
                    if (rastreador.recebidos.get(i).startsWith("BTCSENHA: ")) {
                        return true;
                    }
                    if (rastreador.recebidos.get(i).startsWith("BTSENHA: ")) {
                        return false;
                    }
                }
                // No login has been sent yet, so the wait goes on.
                return false;
            }
        });
    }

    /**
     * Opens a screen with this Intent; it is closed after the test.
     */
    public static <T extends Activity> T abre(Class<T> classe, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(classe, intent).setup();
        abertas.add(controller);
        return controller.get();
    }

    /**
     * Waits for the screen that the app starts next for a result, which must be of this class.
     */
    public static ShadowActivity.IntentForResult proxima(Activity chamador, Class<? extends Activity> classe) throws Exception {
        // The wait only peeks, so the request is not consumed. The get below takes it, and the
        // next call then sees the following one.
        TestSupport.espera(() -> shadowOf(chamador).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pedido = shadowOf(chamador).getNextStartedActivityForResult();
        // The class names are compared because the Intent holds a component name, not a Class.
        assertEquals(classe.getName(), pedido.intent.getComponent().getClassName());
        return pedido;
    }

    /**
     * Waits for an Intent that the app starts (for a result or not) that matches; the others are
     * passed over.
     */
    public static Intent iniciada(Activity tela, Predicate<Intent> procurada) throws Exception {
        // A one-element array lets the lambda hand back the match.
        Intent[] achada = new Intent[1];
        TestSupport.espera(() -> {
            // getNextStartedActivity removes each Intent, so the ones that do not match are lost.
            // The loop stops at the first match, so any Intents after it stay queued.
            for (Intent intent = shadowOf(tela).getNextStartedActivity(); intent != null && achada[0] == null; intent = shadowOf(tela).getNextStartedActivity()) {
                achada[0] = procurada.test(intent) ? intent : null;
            }
            return achada[0] != null;
        });
        return achada[0];
    }

    /**
     * From the devices tab, the listed tracker is tapped: the app logs in and opens the control
     * screen, which reads the IMEI and then the version (its title shows each in turn, two seconds
     * apart; a slow start of the screen may pass the first by, so the test waits for the last).
     */
    public static ActivityControlaDispositivo abreControle(Rastreador rastreador) throws Exception {
        // The tracker is registered before the app opens, so it is row 0 of the devices tab.
        registra(rastreador, rastreador.senha);
        ActivityMain main = abreEquipamentos();
        shadowOf((ListView) main.findViewById(R.id.dispListView)).performItemClick(0);
        ActivityControlaDispositivo controle = abre(main, ActivityControlaDispositivo.class);
        // The "Disp:" plus version title is the last one shown, so waiting for it also covers the
        // IMEI step.
        TestSupport.espera(() -> ("Disp:" + rastreador.versao).equals(controle.getTitle().toString()));
        // By the time the version title shows, the IMEI read before it is already in Globais.
        assertEquals(rastreador.imei, Globais.getDevice_code());
        return controle;
    }

    /**
     * The devices tab lists this tracker under this password.
     */
    public static void registra(Rastreador rastreador, String senha) {
        DispositivosBluetooth lista = new DispositivosBluetooth(RuntimeEnvironment.getApplication());
        // The MAC comes from the tracker; the listed name is a fixed text.
        lista.adicionaDispositivo("Caminhao 7", rastreador.mac, senha);
        lista.gravaDispositivosRegistrados();
    }

    /**
     * The screen finishes: its result goes back to the one that started it.
     */
    public static void volta(Activity chamador, Activity tela) {
        tela.finish();
        // Robolectric does not return the result by itself. This hands the finished screen's code
        // and data to its caller.
        shadowOf(chamador).receiveResult(tela.getIntent(), shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dialog on top: types the text into its field and presses OK.
     */
    public static void responde(String texto) {
        // This expects the dialog's custom view to be a FrameLayout whose first child is the
        // EditText; any other layout fails the casts.
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) dialogo.findViewById(android.R.id.custom)).getChildAt(0)).setText(texto);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so what the OK button queued runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
