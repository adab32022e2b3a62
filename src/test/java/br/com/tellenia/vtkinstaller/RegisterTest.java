/*
 * Drives the registration flow end to end under Robolectric against the API replacement server in
 * `api`: opening the form, searching for a country, submitting the form, confirming with the
 * server's code, resending it, failing with a wrong code or with no server, and editing the
 * profile afterwards. The helpers chain together. abreRegistro starts the app and waits for the
 * app-instance token, registra fills and submits the form and returns the confirmation screen it
 * started, and confirma types a code and presses confirm. Results are checked both in the
 * installer stored on the phone and in what the server recorded for the same app instance.
 */
package br.com.tellenia.vtkinstaller;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import br.com.tellenia.vtkinstaller.model.Installer;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;
import br.com.tellenia.vtkinstaller.view_main.ActivityMain;
import br.com.tellenia.vtkinstaller.view_register.ActivityConfirm;
import br.com.tellenia.vtkinstaller.view_register.ActivityRegister;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends ApiTestBase {

    /**
     * Reads the installer back from the stored preferences on every call, so each assertion sees
     * what the app has stored at that moment rather than an earlier copy.
     */
    private static Installer installer() {
        return Installer.carregaPreferencias(RuntimeEnvironment.getApplication());
    }

    /**
     * Launches the app on a fresh install and waits for the app-instance token.
     */
    private ActivityRegister abreRegistro() throws Exception {
        ActivityRegister registro = (ActivityRegister) AppStart.inicia();
        // Later server lookups and code fetches are keyed by this app instance, so nothing may run
        // before it is stored.
        TestSupport.espera(() -> installer().getApp_instance() != null);
        return registro;
    }

    private ActivityConfirm registra(ActivityRegister registro) throws Exception {
        ((EditText) registro.findViewById(R.id.edtName)).setText("Joao Instalador");
        ((EditText) registro.findViewById(R.id.edtEmail)).setText("joao@example.com");
        ((EditText) registro.findViewById(R.id.edtMobilePhone)).setText("19999990000");
        // After submitting, the helper waits until the register screen has started another
        // activity, which must be the confirmation screen. That captured intent then builds the
        // screen through its setup lifecycle, so the screen gets the same extras.
        registro.findViewById(R.id.btnRegistra).performClick();
        TestSupport.espera(() -> shadowOf(registro).peekNextStartedActivity() != null);
        Intent confirma = shadowOf(registro).getNextStartedActivity();
        assertEquals(ActivityConfirm.class.getName(), confirma.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityConfirm.class, confirma).setup().get();
    }

    private void confirma(ActivityConfirm confirm, String codigo) {
        ((EditText) confirm.findViewById(R.id.edtConfirma)).setText(codigo);
        confirm.findViewById(R.id.btnConfirma).performClick();
    }

    @Test
    public void registrationScreenGetsTheAppInstanceToken() throws Exception {
        abreRegistro();

        assertFalse(installer().getApp_instance().isEmpty());
    }

    @Test
    public void countrySearchNarrowsTheListAndPickingReturnsToTheForm() throws Exception {
        // a phone whose country is not in the list: registering asks for a country first
        Locale local = Locale.getDefault();
        // The default locale is replaced only while the form is created, and it is restored in
        // finally, so later code and tests see the original locale even if opening fails.
        Locale.setDefault(new Locale("pt", "AQ"));
        ActivityRegister registro;
        try {
            registro = abreRegistro();
        } finally {
            Locale.setDefault(local);
        }
        // With no known country, register asks for a country first; idling the main looper lets
        // the search field and the list come up.
        registro.findViewById(R.id.btnRegistra).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) registro.findViewById(R.id.edtCountrySearch)).setText("bra");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView lista = registro.findViewById(R.id.listCountries);
        // Typing bra must narrow the list to a single country; the wait gives the filter time to
        // finish on the looper.
        TestSupport.espera(() -> lista.getAdapter().getCount() == 1);

        // The row is built straight from the adapter and the click goes to its countryllyt layout;
        // the pick must store BR and show Brasil in the country field.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.countryllyt).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("BR", installer().getCountry_code());
        assertEquals("Brasil", ((EditText) registro.findViewById(R.id.edtPais)).getText().toString());
        // Once the pick has returned to the form, back must finish the register screen itself.
        registro.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(registro.isFinishing());
    }

    @Test
    public void registerSendsTheFormAndOpensConfirmation() throws Exception {
        registra(abreRegistro());

        JsonObject noServidor = api.installer(installer().getApp_instance());
        assertEquals("Joao Instalador", noServidor.get("name").getAsString());
        // A registered but unconfirmed installer is stored with status N, and its local id must
        // match the one the server assigned.
        assertEquals("N", installer().getStatus());
        assertEquals(noServidor.get("idinstaller").getAsString(), installer().getIdinstaller());
    }

    @Test
    public void resendGetsANewCodeAndTheRightCodeConfirms() throws Exception {
        ActivityRegister registro = abreRegistro();
        ActivityConfirm confirm = registra(registro);
        String appInstance = installer().getApp_instance();
        // The first code is kept so the wait below can tell when resending has made the server
        // issue a different one; only that new code is used to confirm.
        String primeiro = api.codigo(appInstance);

        confirm.findViewById(R.id.btnReenvia).performClick();
        TestSupport.espera(() -> !primeiro.equals(api.codigo(appInstance)));
        confirma(confirm, api.codigo(appInstance));
        TestSupport.espera(confirm::isFinishing);

        // Confirmation stores status C, starts the main screen and also finishes the register
        // screen; after that, starting the app opens the main screen directly.
        assertEquals("C", installer().getStatus());
        assertEquals(ActivityMain.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertTrue(registro.isFinishing());
        assertTrue(AppStart.inicia() instanceof ActivityMain);
    }

    @Test
    public void wrongCodeShowsTheMessageAndStays() throws Exception {
        ActivityConfirm confirm = registra(abreRegistro());
        String certo = api.codigo(installer().getApp_instance());

        // Chooses a code certain to differ from the server's: if the right code is 000000 it sends
        // 111111, otherwise 000000.
        confirma(confirm, certo.equals("000000") ? "111111" : "000000");
        TestSupport.espera(() -> ShadowToast.getLatestToast() != null
                && "Dados informados inválidos. Verifique".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(confirm.isFinishing());
        assertEquals("N", installer().getStatus());
    }

    @Test
    public void serverDownShowsTheMessageOnRegisterAndConfirm() throws Exception {
        // With the host pointed at a port where nothing answers, both register and confirm must
        // show the connection message.
        TestSupport.servidorFora();
        ActivityRegister registro = abreRegistro();
        ((EditText) registro.findViewById(R.id.edtName)).setText("Joao");
        registro.findViewById(R.id.btnRegistra).performClick();
        TestSupport.espera(() -> "Servidor não encontrado. Verifique a conexão internet.".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts keeps the second wait from being met by the toast left over from the
        // register attempt.
        ShadowToast.reset();

        // Built with no intent, since only the failed confirm call is checked here; the screen
        // must stay open afterwards.
        ActivityConfirm confirm = Robolectric.buildActivity(ActivityConfirm.class).setup().get();
        confirma(confirm, "123456");
        TestSupport.espera(() -> "Servidor não encontrado. Verifique a conexão internet.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void profileShowsTheInstallerTakesAPhotoAndSaves() throws Exception {
        ActivityRegister registro = abreRegistro();
        ActivityConfirm confirm = registra(registro);
        String appInstance = installer().getApp_instance();
        confirma(confirm, api.codigo(appInstance));
        TestSupport.espera(confirm::isFinishing);
        ActivityMain main = (ActivityMain) AppStart.inicia();
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("Joao Instalador", ((EditText) main.findViewById(R.id.edtName)).getText().toString());
        assertEquals("joao@example.com", ((EditText) main.findViewById(R.id.edtEmail)).getText().toString());
        assertEquals("19999990000", ((EditText) main.findViewById(R.id.edtMobilePhone)).getText().toString());
        assertEquals(installer().getIdinstaller(), ((EditText) main.findViewById(R.id.edtCodRegistro)).getText().toString());
        // The password field shows the app instance's MD5 from character 28 on.
        assertEquals(ConexaoBluetooth.getMD5(appInstance).substring(28),
                ((EditText) main.findViewById(R.id.edtSenhaRegistro)).getText().toString());

        // Tapping the photo starts the photo screen. fotografa answers it with a 40 by 30 blue
        // bitmap and passes its result back to main, which must store a picture and display it.
        main.findViewById(R.id.imgPhoto).performClick();
        TestSupport.fotografa(main, TestSupport.foto(Color.BLUE));
        String foto = installer().getProfile_picture();
        assertFalse(foto.isEmpty());
        assertNotEquals(null, ((ImageView) main.findViewById(R.id.imgPhoto)).getDrawable());

        ((EditText) main.findViewById(R.id.edtName)).setText("Joao Silva");
        // Saving must send the edited name together with the same stored picture; the wait covers
        // the delay before the server has it.
        main.findViewById(R.id.btnGravar).performClick();
        TestSupport.espera(() -> "Joao Silva".equals(api.installer(appInstance).get("name").getAsString()));
        assertEquals(foto, api.installer(appInstance).get("profile_picture").getAsString());
    }
}
