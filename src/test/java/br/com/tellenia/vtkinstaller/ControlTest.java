/*
 * Robolectric tests of the device control screen, driven against the tracker object held by the
 * base class. Every test opens the screen through DeviceSupport.abreControle, then changes the
 * tracker's fields or clicks views. Each check polls with TestSupport.espera until the screen or
 * the tracker shows the change, since the Bluetooth replies arrive later. Small helpers read a
 * view's text, switch the pager to a tab and build list rows straight from the adapter. Started
 * activities are captured as Intents and built by hand when their screens must be checked.
 */
package br.com.tellenia.vtkinstaller;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewpager.widget.ViewPager;

import br.com.tellenia.vtkinstaller.util.ActivityHelp;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;
import br.com.tellenia.vtkinstaller.view_controla_dispositivo.ActivityCalibraRPM;
import br.com.tellenia.vtkinstaller.view_controla_dispositivo.ActivityControlaDispositivo;
import br.com.tellenia.vtkinstaller.view_teste_dispositivo.ActivityTesteDispositivo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ControlTest extends DeviceTestBase {

    /**
     * Set by each test before any helper runs; the helpers read views from it.
     */
    private ActivityControlaDispositivo controle;

    /**
     * Buttons are TextViews, so this also reads the status buttons' labels.
     */
    private String texto(int id) {
        return ((TextView) controle.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper runs the pager's pending work, so the page's fragment and its list
     * exist before the lookup. Pages used here: 1 commands, 2 parameters, 3 ports, 4 log.
     */
    private ListView aba(int pagina, int lista) {
        ((ViewPager) controle.findViewById(R.id.container)).setCurrentItem(pagina);
        shadowOf(Looper.getMainLooper()).idle();
        return controle.findViewById(lista);
    }

    /**
     * Asks the adapter for a new row with no view to reuse, so it reads the adapter's data even
     * for rows never laid out on screen, such as port row 14.
     */
    private static String linha(ListView lista, int posicao, int id) {
        return ((TextView) lista.getAdapter().getView(posicao, null, lista).findViewById(id)).getText().toString();
    }

    /**
     * Joins the second line of every row, each followed by ';'. For rows "a" and "b" the result is
     * "a;b;".
     */
    private static String valores(ListView lista) {
        StringBuilder texto = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            texto.append(linha(lista, i, R.id.secondLine_parametros)).append(';');
        }
        return texto.toString();
    }

    @Test
    public void tappingAListedTrackerOpensTheControlScreenWithImeiThenVersion() throws Exception {
        controle = DeviceSupport.abreControle(rastreador);

        // The IMEI and the version are joined by " - Ver.". The check waits until both have been
        // read from the tracker.
        TestSupport.espera(() -> texto(R.id.txt_tools_imei).equals("358000000000001 - Ver.800X_1.05.0"));
        // The reconnect button stays hidden while the link is up;
        // lostLinkShowsTheDownStateAndTheButtonReconnects shows it once the link drops.
        assertEquals(View.INVISIBLE, controle.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void statusButtonsFollowTheTracker() throws Exception {
        // With 2 satellites the GPS button must read disconnected; later, 5 satellites must make
        // it read connected.
        rastreador.satelites = 2;
        rastreador.bloqueado = true;
        controle = DeviceSupport.abreControle(rastreador);
        // The four labels are concatenated in button order, ignition, GPS, block and server, so
        // one poll checks all of them together.
        String estado1 = controle.getString(R.string.ignition_on) + controle.getString(R.string.gps_desconnected)
                + controle.getString(R.string.vehicle_blocked) + controle.getString(R.string.server_connected);
        TestSupport.espera(() -> estado1.equals(texto(R.id.btn_tools_status_ignicao) + texto(R.id.btn_tools_status_GPS)
                + texto(R.id.btn_tools_status_bloqueio) + texto(R.id.btn_tools_status_servidor)));

        // The screen is not reopened here, so it must pick up the tracker's changes on its own.
        rastreador.ignicao = false;
        rastreador.satelites = 5;
        rastreador.bloqueado = false;
        rastreador.servidor = false;
        String estado2 = controle.getString(R.string.ignition_off) + controle.getString(R.string.gps_connected)
                + controle.getString(R.string.vehicle_unblocked) + controle.getString(R.string.server_desconnected);
        TestSupport.espera(() -> estado2.equals(texto(R.id.btn_tools_status_ignicao) + texto(R.id.btn_tools_status_GPS)
                + texto(R.id.btn_tools_status_bloqueio) + texto(R.id.btn_tools_status_servidor)));
    }

    @Test
    public void blockButtonBlocksAndUnblocksTheVehicle() throws Exception {
        controle = DeviceSupport.abreControle(rastreador);
        Button bloqueio = controle.findViewById(R.id.btn_tools_status_bloqueio);
        TestSupport.espera(() -> bloqueio.getText().toString().equals(controle.getString(R.string.vehicle_unblocked)));

        // The test first waits for the tracker's flag and only then for the label, so the label is
        // checked after the tracker has really changed state.
        bloqueio.performClick();
        TestSupport.espera(() -> rastreador.bloqueado);
        TestSupport.espera(() -> bloqueio.getText().toString().equals(controle.getString(R.string.vehicle_blocked)));

        bloqueio.performClick();
        TestSupport.espera(() -> !rastreador.bloqueado);
        TestSupport.espera(() -> bloqueio.getText().toString().equals(controle.getString(R.string.vehicle_unblocked)));
    }

    @Test
    public void mapButtonShowsTheTrackerPosition() throws Exception {
        controle = DeviceSupport.abreControle(rastreador);

        // South and west as the stand-in starts, then north of the equator and east of Greenwich.
        for (double[] lugar : new double[][] {{rastreador.latitude, rastreador.longitude}, {2.8235, 60.6758}}) {
            rastreador.latitude = lugar[0];
            rastreador.longitude = lugar[1];
            controle.findViewById(R.id.btn_tools_mapa).performClick();

            // The predicate picks out the map's VIEW Intent among the started ones.
            Intent mapa = DeviceSupport.iniciada(controle, intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
            assertEquals("com.google.android.apps.maps", mapa.getPackage());
            Uri geo = mapa.getData();
            assertEquals("geo", geo.getScheme());
            // The URI must have the form geo:LAT,LON?q=LAT,LON&z=18. For {2.8235, 60.6758}, the
            // part before '?' splits into "2.8235" and "60.6758". These are compared within 1e-4
            // to allow for formatting, and the query must repeat the same text with zoom 18.
            String[] posicao = geo.getSchemeSpecificPart().split("\\?")[0].split(",");
            assertEquals(lugar[0], Double.parseDouble(posicao[0]), 1e-4);
            assertEquals(lugar[1], Double.parseDouble(posicao[1]), 1e-4);
            assertTrue(geo.toString().endsWith("?q=" + posicao[0] + "," + posicao[1] + "&z=18"));
        }
    }

    @Test
    public void testButtonOpensTheWizardAndCalibrationSendsTheRpmCommand() throws Exception {
        controle = DeviceSupport.abreControle(rastreador);

        controle.findViewById(R.id.btn_tools_testa).performClick();
        // Checks that the test button starts ActivityTesteDispositivo next.
        DeviceSupport.proxima(controle, ActivityTesteDispositivo.class);

        controle.findViewById(R.id.btn_tools_calibra_rpm).performClick();
        Intent calibra = DeviceSupport.iniciada(controle, intent -> intent.getComponent() != null
                && ActivityCalibraRPM.class.getName().equals(intent.getComponent().getClassName()));
        // Robolectric records started activities without launching them, so the calibration screen
        // is built here from the captured Intent.
        ActivityCalibraRPM calibracao = Robolectric.buildActivity(ActivityCalibraRPM.class, calibra).setup().get();
        calibracao.findViewById(R.id.btn_inicia_calibragem).performClick();
        TestSupport.espera(() -> rastreador.recebidos.contains("AT+CRWP=9,56"));
    }

    @Test
    public void commandsAreSentAsBuiltAndAParameterIsAskedFor() throws Exception {
        controle = DeviceSupport.abreControle(rastreador);
        ListView comandos = aba(1, R.id.lista_comandos);
        // Four commands, the same count DeviceRulesTest finds in the model for version
        // 800X_1.05.0.
        assertEquals(4, comandos.getAdapter().getCount());

        // Items 0 and 2 are sent at once without asking. Item 1 asks for one value and item 3 asks
        // for two.
        shadowOf(comandos).performItemClick(0);
        TestSupport.espera(() -> rastreador.recebidos.contains("AT+CRWP=9,90"));
        shadowOf(comandos).performItemClick(2);
        TestSupport.espera(() -> rastreador.recebidos.contains("AT+CRWP=9,61,STATUS"));

        shadowOf(comandos).performItemClick(1);
        AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Intervalo em segundos", shadowOf(pergunta).getTitle().toString());
        // The answer "30" is placed after the command's fixed part, giving "AT+CRWP=9,52,1,30".
        // The tracker then holds it as parameter 1.
        DeviceSupport.responde("30");
        TestSupport.espera(() -> "30".equals(rastreador.parametros.get(1)));
        assertTrue(rastreador.recebidos.contains("AT+CRWP=9,52,1,30"));

        // one dialog for each parameter, and each value in its own place
        shadowOf(comandos).performItemClick(3);
        // The two dialogs are answered in turn. The wait ends only when the second answer, "5002",
        // is stored as parameter 3.
        DeviceSupport.responde("3");
        DeviceSupport.responde("5002");
        TestSupport.espera(() -> "5002".equals(rastreador.parametros.get(3)));
    }

    @Test
    public void longPressAndHelpButtonShowHelp() throws Exception {
        controle = DeviceSupport.abreControle(rastreador);
        ListView comandos = aba(1, R.id.lista_comandos);

        // The long-click listener is called directly. The help dialog's custom frame holds a
        // TextView with the command's description.
        comandos.getOnItemLongClickListener().onItemLongClick(comandos, comandos.getChildAt(0), 0, 0);
        AlertDialog ajuda = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reinicia o rastreador", ((TextView) ((FrameLayout) ajuda.findViewById(android.R.id.custom)).getChildAt(0)).getText().toString());

        controle.findViewById(R.id.fabHelp).performClick();
        Intent help = DeviceSupport.iniciada(controle, intent -> intent.getComponent() != null
                && ActivityHelp.class.getName().equals(intent.getComponent().getClassName()));
        ActivityHelp tela = Robolectric.buildActivity(ActivityHelp.class, help).setup().get();
        // The help button opens the help screen on topic index 5 of help_topicos.
        assertEquals(controle.getResources().getStringArray(R.array.help_topicos)[5],
                ((TextView) tela.findViewById(R.id.section_label)).getText().toString());
    }

    @Test
    public void paramsTabReadsEveryParameterAndTheRowButtonReadsOneAgain() throws Exception {
        // Parameters 1 to 4 are seeded before opening so that the first full read finds them.
        rastreador.parametros.put(1, "60");
        rastreador.parametros.put(2, "rastro.example.com");
        rastreador.parametros.put(3, "5000");
        rastreador.parametros.put(4, "zap.vivo.com.br");
        controle = DeviceSupport.abreControle(rastreador);

        ListView parametros = aba(2, R.id.lista_parametros);
        // One entry per row, nine rows. The seeded values fill the last four rows, after the IMEI,
        // the version and three values from the tracker's defaults.
        TestSupport.espera(() -> "358000000000001;800X_1.05.0;1;1;7;60;rastro.example.com;5000;zap.vivo.com.br;".equals(valores(parametros)));

        // Only the tracker changes here. Clicking row 7's read icon must fetch the value again, so
        // the row moves from "5000" to "5001".
        rastreador.parametros.put(3, "5001");
        parametros.getAdapter().getView(7, null, parametros).findViewById(R.id.icon2).performClick();
        TestSupport.espera(() -> "5001".equals(linha(parametros, 7, R.id.secondLine_parametros)));
    }

    @Test
    public void paramSearchNarrowsAndDeletingWidens() throws Exception {
        controle = DeviceSupport.abreControle(rastreador);
        ListView parametros = aba(2, R.id.lista_parametros);
        EditText busca = controle.findViewById(R.id.edt_busca_parametro);

        // "PORTA" matches "Porta do servidor", so the search ignores case.
        busca.setText("PORTA");
        TestSupport.espera(() -> parametros.getAdapter().getCount() == 1);
        assertEquals("Porta do servidor", linha(parametros, 0, R.id.firstLine_parametros));
        // a new text is looked for in the whole list, not in the last result
        busca.setText("SERVIDOR");
        TestSupport.espera(() -> parametros.getAdapter().getCount() == 3);
        busca.setText("");
        TestSupport.espera(() -> parametros.getAdapter().getCount() == 9);
    }

    @Test
    public void checkedParametersAreSavedAsAGroupAndShownAgain() throws Exception {
        controle = DeviceSupport.abreControle(rastreador);
        ListView parametros = aba(2, R.id.lista_parametros);
        Button grupo = controle.findViewById(R.id.btn_grupo);

        // The first click turns on row selection. The second click, after rows 5 and 6 are
        // checked, asks for the group name.
        grupo.performClick();
        for (int posicao : new int[]{5, 6}) {
            ((AppCompatCheckBox) parametros.getAdapter().getView(posicao, null, parametros).findViewById(R.id.checkbox)).setChecked(true);
        }
        grupo.performClick();
        DeviceSupport.responde("Rede");

        controle.findViewById(R.id.btn_grupos).performClick();
        // Item 1 of the groups dialog opens the group just saved. The list then holds only its two
        // parameters, in their list order.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView doGrupo = controle.findViewById(R.id.lista_parametros);
        assertEquals(2, doGrupo.getAdapter().getCount());
        assertEquals("Intervalo de transmissão (s)", linha(doGrupo, 0, R.id.firstLine_parametros));
        assertEquals("Endereço do servidor", linha(doGrupo, 1, R.id.firstLine_parametros));
    }

    @Test
    public void portsTabReadsThePorts() throws Exception {
        // The block state and two port values are set before opening, so the first read of the
        // ports sees them.
        rastreador.bloqueado = true;
        rastreador.portas.put(12, "13.8");
        rastreador.portas.put(13, "4.1");
        controle = DeviceSupport.abreControle(rastreador);

        ListView portas = aba(3, R.id.lista_portas);

        // Rows do not follow port addresses one to one: address 12 appears at row 13 and address
        // 13 at row 14. The test waits for the last of these to arrive.
        TestSupport.espera(() -> "4.1".equals(linha(portas, 14, R.id.secondLine_portas)));
        assertEquals("1", linha(portas, 0, R.id.secondLine_portas));
        assertEquals("1", linha(portas, 8, R.id.secondLine_portas));
        assertEquals("0", linha(portas, 12, R.id.secondLine_portas));
        assertEquals("13.8", linha(portas, 13, R.id.secondLine_portas));
    }

    @Test
    public void logsTabShowsWhatWasSentAndReceivedAndClears() throws Exception {
        controle = DeviceSupport.abreControle(rastreador);
        ListView comandos = aba(1, R.id.lista_comandos);

        shadowOf(comandos).performItemClick(2);
        // Sending a command also moves the pager to the log page, index 4. The log then shows the
        // sent line under "##CmdEnv: " and the reply under "##RecDados: ".
        TestSupport.espera(() -> ((ViewPager) controle.findViewById(R.id.container)).getCurrentItem() == 4
                && texto(R.id.log_window).contains("##CmdEnv: Status do modem\n##RecDados: OK"));

        // the tracker's own '<', '>' and '&' show as they came
        ConexaoBluetooth.getInstance().enviaMensagemHandlerLog(4, "<ALERTA> A&B");
        // A line injected with code 4 goes through the same log path and gets the received prefix.
        TestSupport.espera(() -> texto(R.id.log_window).contains("##RecDados: <ALERTA> A&B"));

        controle.findViewById(R.id.button_limpa_log).performClick();
        // Checked without waiting, so clearing resets the log text to log_init synchronously.
        assertEquals(controle.getString(R.string.log_init), texto(R.id.log_window));
    }

    @Test
    public void lostLinkShowsTheDownStateAndTheButtonReconnects() throws Exception {
        controle = DeviceSupport.abreControle(rastreador);

        rastreador.derrubaLink();
        // While the link is down the title must equal title_connected, the reconnect button must
        // show and the block button must be disabled.
        TestSupport.espera(() -> controle.getString(R.string.title_connected).equals(controle.getTitle().toString()));
        assertEquals(View.VISIBLE, controle.findViewById(R.id.fab).getVisibility());
        assertFalse(controle.findViewById(R.id.btn_tools_status_bloqueio).isEnabled());

        controle.findViewById(R.id.fab).performClick();
        // Reconnecting restores the vehicle's name as the title and reverses the three changes
        // above.
        TestSupport.espera(() -> "Caminhao 7".equals(controle.getTitle().toString()));
        assertTrue(rastreador.conectado());
        assertEquals(View.INVISIBLE, controle.findViewById(R.id.fab).getVisibility());
        assertTrue(controle.findViewById(R.id.btn_tools_status_bloqueio).isEnabled());
    }
}
