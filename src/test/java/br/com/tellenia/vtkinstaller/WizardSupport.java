package br.com.tellenia.vtkinstaller;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import br.com.tellenia.vtkinstaller.model.InstallerTest;
import br.com.tellenia.vtkinstaller.view_controla_dispositivo.ActivityControlaDispositivo;
import br.com.tellenia.vtkinstaller.view_teste_dispositivo.ActivityTesteDispositivo;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import rastreador.Rastreador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device test wizard's tests share: opening it from the control screen, its start, its
 * dialogs, and the record it stores.
 */
public final class WizardSupport {

    /** The Tools tab's polling, which goes on while the wizard is open. */
    private static final List<String> CONSULTAS = Arrays.asList("AT+CRWP=9,53,97", "AT+CRWP=9,53,60", "AT+CRWP=9,53,50", "AT+CRWP=9,54,8");

    private WizardSupport() {
    }

    /**
     * The control screen's Test button opens the wizard.
     */
    public static ActivityTesteDispositivo abre(ActivityControlaDispositivo controle) throws Exception {
        controle.findViewById(R.id.btn_tools_testa).performClick();
        return DeviceSupport.abre(controle, ActivityTesteDispositivo.class);
    }

    /**
     * Back: the wizard, if still open, closes and the control screen gets the link back, so a link
     * dropped after the test reaches a screen that is still there.
     */
    public static void fecha(ActivityControlaDispositivo controle, ActivityTesteDispositivo teste) {
        if (teste != null && !teste.isFinishing()) {
            DeviceSupport.volta(controle, teste);
        }
    }

    /**
     * Start: the wizard moves on to the block test, and 11 s after the click it saves the record it
     * has reset.
     */
    public static void inicia(ActivityTesteDispositivo teste) throws Exception {
        String antes = guardado(teste).getTest_start_date();
        teste.findViewById(R.id.btnIniciaTeste).performClick();
        TestSupport.espera(() -> !Objects.equals(antes, guardado(teste).getTest_start_date()));
    }

    /**
     * Taps a button of the step on screen, which must be shown.
     */
    public static void clica(ActivityTesteDispositivo teste, int id) {
        View botao = teste.findViewById(id);
        assertEquals(View.VISIBLE, botao.getVisibility());
        botao.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks a step in the toolbar's list.
     */
    public static void passo(ActivityTesteDispositivo teste, int passo) {
        Spinner passos = teste.findViewById(R.id.spinner);
        assertTrue(passos.isEnabled());
        passos.setSelection(passo);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The installer reads the step's dialog before the next step. The steps of a screen share one
     * waiting flag, and each step's worker thread looks at it once a tick (1 s for the SIM, 8 s
     * for the signal): a quicker next step would be taken for its own. A tick and a second more.
     */
    public static void pausa(int segundos) throws InterruptedException {
        Thread.sleep((segundos + 1) * 1000L);
    }

    /**
     * The record stored on the phone.
     */
    public static InstallerTest guardado(Context context) {
        InstallerTest teste = new InstallerTest();
        teste.carregaTesteDevicePreferencias(context);
        return teste;
    }

    /**
     * The commands the tracker got from the index on, less the Tools tab's polling.
     */
    public static String enviados(Rastreador rastreador, int desde) {
        StringBuilder texto = new StringBuilder();
        List<String> recebidos = new ArrayList<>(rastreador.recebidos);
        for (String comando : recebidos.subList(desde, recebidos.size())) {
            if (!CONSULTAS.contains(comando)) {
                texto.append(comando).append(';');
            }
        }
        return texto.toString();
    }

    /**
     * Waits for the dialog with this title and presses one of its buttons.
     */
    public static void responde(String titulo, int botao) throws Exception {
        AlertDialog[] dialogo = new AlertDialog[1];
        TestSupport.espera(() -> {
            dialogo[0] = ShadowAlertDialog.getLatestAlertDialog();
            return dialogo[0] != null && dialogo[0].isShowing() && titulo.equals(String.valueOf(shadowOf(dialogo[0]).getTitle()));
        });
        dialogo[0].getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
