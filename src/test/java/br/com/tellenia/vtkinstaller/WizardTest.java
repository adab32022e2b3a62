package br.com.tellenia.vtkinstaller;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.tellenia.vtkinstaller.model.InstallerOrders;
import br.com.tellenia.vtkinstaller.util.ActivityHelp;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;
import br.com.tellenia.vtkinstaller.util.Globais;
import br.com.tellenia.vtkinstaller.view_controla_dispositivo.ActivityControlaDispositivo;
import br.com.tellenia.vtkinstaller.view_controla_order.ActivityDetalheOrderItem;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device test wizard, from the control screen's Test button, against the tracker stand-in:
 * one test per job.
 */
public class WizardTest extends WizardTestBase {

    private int passo() {
        return ((Spinner) teste.findViewById(R.id.spinner)).getSelectedItemPosition();
    }

    private String texto(int id) {
        return ((TextView) teste.findViewById(id)).getText().toString();
    }

    @Test
    public void startReadsTheImeiResetsTheModemAndUnlocksTheSteps() throws Exception {
        controle = DeviceSupport.abreControle(rastreador);
        teste = WizardSupport.abre(controle);
        int desde = rastreador.recebidos.size();
        Spinner passos = teste.findViewById(R.id.spinner);
        assertFalse(passos.isEnabled());
        assertEquals(View.INVISIBLE, teste.findViewById(R.id.fabProximo).getVisibility());
        assertEquals(View.INVISIBLE, teste.findViewById(R.id.fabHelp).getVisibility());
        Globais.getInstance().setDevice_code(null);

        WizardSupport.inicia(teste);

        assertEquals("AT+CFUN=0;AT+CRWP=9,53,69;AT+CFUN=1;", WizardSupport.enviados(rastreador, desde));
        assertEquals(rastreador.imei, Globais.getInstance().getDevice_code());
        assertEquals(1, passos.getSelectedItemPosition());
        assertTrue(passos.isEnabled());
        assertEquals(View.VISIBLE, teste.findViewById(R.id.fabProximo).getVisibility());
        assertEquals(View.VISIBLE, teste.findViewById(R.id.fabHelp).getVisibility());
    }

    @Test
    public void blockTestPassesWithTheIgnitionChecksAndTheInstallersConfirmation() throws Exception {
        abreEInicia();
        int desde = rastreador.recebidos.size();

        clica(R.id.btnTesteGpsIniciaTeste);
        clica(R.id.btnTesteCelularSimcard);
        WizardSupport.responde("Teste OK", BUTTON_POSITIVE);
        clica(R.id.btnTesteCelularSinal);
        TestSupport.espera(() -> rastreador.bloqueado);
        WizardSupport.responde("Teste de Bloqueio", BUTTON_POSITIVE);
        clica(R.id.btnTesteCelularConexao);
        TestSupport.espera(() -> !rastreador.bloqueado);
        clica(R.id.btnTesteBloqueioLigarVeiculo2);
        WizardSupport.responde("Teste OK", BUTTON_POSITIVE);
        rastreador.ignicao = false;
        clica(R.id.btnTesteBloqueioDesligarVeiculo);
        WizardSupport.responde("Teste OK", BUTTON_POSITIVE);
        clica(R.id.btnTesteGpsFinalizado);

        assertEquals("AT+CRWP=9,89,10,1;AT+CRWP=9,71,1,1;AT+CRWP=9,71,1,0;AT+CRWP=9,89,10,1;AT+CRWP=9,89,10,0;",
                WizardSupport.enviados(rastreador, desde));
        assertEquals(context.getString(R.string.test_end_ok), WizardSupport.guardado(context).getBlock_test_status_txt(context));
        assertEquals(2, passo());
    }

    @Test
    public void cellularTestPassesOnTheSimTheSignalAndTheServerLink() throws Exception {
        rastreador.servidor = false;
        rastreador.sinal = 11;
        abreEInicia();
        int desde = rastreador.recebidos.size();
        clica(R.id.fabProximo);

        clica(R.id.btnTesteGpsIniciaTeste);
        clica(R.id.btnTesteCelularSimcard);
        WizardSupport.responde("Teste OK", BUTTON_POSITIVE);
        WizardSupport.pausa(1);
        clica(R.id.btnTesteCelularSinal);
        WizardSupport.responde("Teste OK", BUTTON_POSITIVE);
        rastreador.servidor = true;
        clica(R.id.btnTesteCelularConexao);
        WizardSupport.responde("Teste OK", BUTTON_POSITIVE);
        clica(R.id.btnTesteGpsFinalizado);

        assertEquals("AT+CCID;AT+CSQ;AT+CSQ;AT+CSQ;AT+CFUN=1;", WizardSupport.enviados(rastreador, desde));
        assertEquals(context.getString(R.string.test_end_ok), WizardSupport.guardado(context).getCellphone_test_status_txt(context));
        assertEquals(3, passo());
    }

    @Test
    public void gpsTestPassesWithFourSatellitesInUse() throws Exception {
        rastreador.satelites = 4;
        abreEInicia();
        clica(R.id.fabProximo);
        clica(R.id.fabProximo);

        clica(R.id.btnTesteGpsIniciaTeste);
        teste.findViewById(R.id.btnTesteGpsSinal).performClick();
        // a reply without a count, before the tracker's own: it is shown, and the step goes on
        Handler gps = ConexaoBluetooth.getHandler();
        gps.sendMessageAtFrontOfQueue(gps.obtainMessage(2, "OK/PARAM/50/"));
        shadowOf(Looper.getMainLooper()).idle();
        WizardSupport.responde("Teste OK", BUTTON_POSITIVE);
        clica(R.id.btnTesteGpsFinalizado);

        assertEquals(context.getString(R.string.test_end_ok), WizardSupport.guardado(context).getGps_test_status_txt(context));
        assertEquals(4, passo());
    }

    @Test
    public void resultsShowEachStepsStatusInItsColour() throws Exception {
        abreEInicia();
        clica(R.id.btnTesteGpsIniciaTeste);
        clica(R.id.btnTesteBloqueioCancela);
        clica(R.id.fabProximo);
        clica(R.id.btnTesteGpsIniciaTeste);
        WizardSupport.passo(teste, 3);
        clica(R.id.btnTesteGpsIniciaTeste);
        clica(R.id.btnTesteGpsSinal);
        WizardSupport.responde("Teste OK", BUTTON_POSITIVE);

        clica(R.id.btnTesteGpsFinalizado);

        assertEquals(context.getString(R.string.test_end_error) + ";" + context.getString(R.string.test_init) + ";"
                        + context.getString(R.string.test_end_ok),
                texto(R.id.edtResultadoTesteBloqueio) + ";" + texto(R.id.edtResultadoTesteCelular) + ";" + texto(R.id.edtResultadoTesteGps));
        assertEquals(0xFFBB0C0C, ((TextView) teste.findViewById(R.id.edtResultadoTesteBloqueio)).getCurrentTextColor());
        assertEquals(0xFF0F49A7, ((TextView) teste.findViewById(R.id.edtResultadoTesteCelular)).getCurrentTextColor());
        assertEquals(0xFF2F9D0B, ((TextView) teste.findViewById(R.id.edtResultadoTesteGps)).getCurrentTextColor());
    }

    @Test
    public void reopenedWizardShowsTheStoredStatuses() throws Exception {
        abreEInicia();
        clica(R.id.btnTesteGpsIniciaTeste);
        clica(R.id.btnTesteBloqueioCancela);

        teste = WizardSupport.abre(controle);
        String antes = WizardSupport.guardado(context).getTest_start_date();
        clica(R.id.btnIniciaTeste);
        TestSupport.espera(() -> passo() == 1);
        WizardSupport.passo(teste, 4);

        assertEquals(context.getString(R.string.test_end_error), texto(R.id.edtResultadoTesteBloqueio));
        TestSupport.espera(() -> !antes.equals(WizardSupport.guardado(context).getTest_start_date()));
    }

    @Test
    public void resultsReachTheApiWithTheInstallerItemImeiStatusesAndDates() throws Exception {
        DeviceSupport.abreApp();
        String appInstance = TestSupport.instaladorConfirmado(api).getApp_instance();
        JSONArray ordens = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/orders.json")), StandardCharsets.UTF_8));
        ordens.getJSONObject(0).put("status", "S");
        InstallerOrders guardadas = new InstallerOrders(context);
        guardadas.carregaOrdersDoJsonArray(ordens);
        guardadas.gravaOrdersPreferencias();
        ActivityDetalheOrderItem item = DeviceSupport.abre(ActivityDetalheOrderItem.class, new Intent(context, ActivityDetalheOrderItem.class)
                .putExtra("InstallerOrderItem", InstallerOrders.getOrderPeloId(context, "1001", null).getItens().get(1)));
        item.findViewById(R.id.btnConectaItem).performClick();
        controle = DeviceSupport.abre(item, ActivityControlaDispositivo.class);
        TestSupport.espera(() -> ("Disp:" + rastreador.versao).equals(controle.getTitle().toString()));
        teste = WizardSupport.abre(controle);
        WizardSupport.inicia(teste);

        clica(R.id.btnTesteGpsIniciaTeste);
        clica(R.id.btnTesteBloqueioCancela);

        TestSupport.espera(() -> api.testes().stream().anyMatch(enviado -> enviado.get("block_test_status").getAsInt() == 3));
        JsonObject enviado = api.testes().get(api.testes().size() - 1);
        assertEquals(api.installer(appInstance).get("idinstaller").getAsString(), enviado.get("idinstaller").getAsString());
        assertEquals("5002", enviado.get("idinstallerorderitem").getAsString());
        assertEquals(appInstance, enviado.get("app_instance").getAsString());
        assertEquals(rastreador.imei, enviado.get("imei").getAsString());
        assertEquals(0, enviado.get("cellphone_test_status").getAsInt());
        for (String data : new String[]{"test_start_date", "block_test_start_date", "block_test_end_date"}) {
            assertTrue(data, enviado.get(data).getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        }
    }

    @Test
    public void lostLinkShowsTheDialogAndOkReturns99ToTheControlScreen() throws Exception {
        controle = DeviceSupport.abreControle(rastreador);
        teste = WizardSupport.abre(controle);

        rastreador.derrubaLink();
        WizardSupport.responde(context.getString(R.string.connection_error), BUTTON_NEGATIVE);

        assertEquals(99, shadowOf(teste).getResultCode());
        assertTrue(teste.isFinishing());
        DeviceSupport.volta(controle, teste);
        assertEquals(View.VISIBLE, controle.findViewById(R.id.fab).getVisibility());
        assertFalse(controle.findViewById(R.id.btn_tools_status_bloqueio).isEnabled());
    }

    @Test
    public void helpOfEachStepShowsItsTopic() throws Exception {
        abreEInicia();
        clica(R.id.fabAnterior);
        String[] topicos = context.getResources().getStringArray(R.array.help_topicos);

        for (int passo = 0; passo < 5; passo++) {
            if (passo > 0) {
                clica(R.id.fabProximo);
            }
            clica(R.id.fabHelp);
            Intent help = DeviceSupport.iniciada(teste, intent -> intent.getComponent() != null
                    && ActivityHelp.class.getName().equals(intent.getComponent().getClassName()));
            ActivityHelp tela = DeviceSupport.abre(ActivityHelp.class, help);
            assertEquals(topicos[passo + 8], ((TextView) tela.findViewById(R.id.section_label)).getText().toString());
        }
    }
}
