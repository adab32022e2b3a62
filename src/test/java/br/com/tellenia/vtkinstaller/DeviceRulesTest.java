/*
 * Tests the rules under the device screens without going through their clicks. Connection tests
 * drive the ConexaoBluetooth singleton directly and record every handler message as text. Reply
 * tests push raw reply strings into the control screen's handler and read the lists, the Globais
 * fields, the title and the toasts. The remaining tests use the model classes on the device-model
 * JSON under stubs/server. Those cover the lookup of parameters and ports by address, the
 * filtering of the model by version and the storage of groups.
 */
package br.com.tellenia.vtkinstaller;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import br.com.tellenia.vtkinstaller.model.ParamGroup;
import br.com.tellenia.vtkinstaller.model.ParametroRAS;
import br.com.tellenia.vtkinstaller.model.ParametrosRAS;
import br.com.tellenia.vtkinstaller.model.PortasRAS;
import br.com.tellenia.vtkinstaller.model.Response.DataInfo;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;
import br.com.tellenia.vtkinstaller.util.Globais;
import br.com.tellenia.vtkinstaller.util.SharedPreferencesService;
import br.com.tellenia.vtkinstaller.view_controla_dispositivo.ActivityControlaDispositivo;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the device jobs rest on: the login handshake, the reading of the tracker's replies,
 * the updates by address, the version filter of the tracker model and the stored groups.
 */
public class DeviceRulesTest extends DeviceTestBase {

    /**
     * Entries look like "4:Conexao OK". The synchronized wrapper guards the handler's adds against
     * the reads done while polling.
     */
    private final List<String> avisos = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Connects as the screens do, noting each handler message as "what:obj".
     */
    private ConexaoBluetooth conecta(String senha) {
        ConexaoBluetooth conexao = ConexaoBluetooth.getInstance();
        // The handler is static on the connection class, so this recorder replaces whatever
        // handler a screen had set.
        ConexaoBluetooth.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                avisos.add(msg.what + ":" + msg.obj);
            }
        });
        conexao.setEndereco(rastreador.mac);
        conexao.setSenha(senha);
        // The address and password must be set before connecting, because the login uses both.
        conexao.conectaDispositivo();
        return conexao;
    }

    private static DataInfo modelo() throws Exception {
        // The path is relative to the working directory; Gson maps the file onto DataInfo.
        return new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/devicemodel.json")), StandardCharsets.UTF_8), DataInfo.class);
    }

    @Test
    public void rightPasswordLogsInAndADroppedLinkIsReported() throws Exception {
        ConexaoBluetooth conexao = conecta("123456");
        TestSupport.espera(() -> avisos.contains("4:Conexao OK"));
        // The first message is always the start notice, code 3; the login's version and IMEI are
        // stored by the time code 4 arrives.
        assertEquals("3:Iniciando Conexao", avisos.get(0));
        assertEquals("800X_1.05.0", ConexaoBluetooth.getVersaoDispositivo());
        assertEquals("358000000000001", ConexaoBluetooth.getImeiDevice());

        // the tracker answers once it has accepted the app's BTCSENHA
        DeviceSupport.esperaLogin();
        // A reply comes back to the handler with code 2, as "OK/PARAM/address/value".
        conexao.enviaMensagemBT("AT+CRWP=9,53,69");
        TestSupport.espera(() -> avisos.contains("2:OK/PARAM/69/358000000000001"));
        // a reply that fills the app's whole read buffer
        rastreador.parametros.put(2, new String(new char[1100]).replace('\0', 'x'));
        // After a reply that fills the whole buffer, a second read of address 69 must still parse
        // cleanly. A count of exactly 2 shows the link kept reading without splitting or merging
        // replies.
        conexao.enviaMensagemBT("AT+CRWP=9,53,2");
        TestSupport.espera(() -> avisos.stream().anyMatch(aviso -> aviso.startsWith("2:OK/PARAM/2/")));
        conexao.enviaMensagemBT("AT+CRWP=9,53,69");
        TestSupport.espera(() -> avisos.stream().filter("2:OK/PARAM/69/358000000000001"::equals).count() == 2);
        assertFalse(avisos.contains("1:Conexao Caiu"));

        rastreador.derrubaLink();
        TestSupport.espera(() -> avisos.contains("1:Conexao Caiu"));
        assertFalse(ConexaoBluetooth.getConectado());
    }

    @Test
    public void wrongPasswordAnUnexpectedReplyAndNoSocketEndTheLogin() throws Exception {
        ConexaoBluetooth conexao = conecta("654321");
        // A refused password gives code 5, leaves the connection down and leaves no socket behind.
        TestSupport.espera(() -> avisos.contains("5:SENHA ERRADA"));
        assertFalse(ConexaoBluetooth.getConectado());
        assertNull(conexao.getMmSocket());
        // another text, or a login reply without its separator
        for (String aviso : new String[]{"VELOT800X PRONTO\r\n", "BT+AUTENTICADO:800X_1.05.0\r\n"}) {
            // Cleared each round so the checks see only that round's messages.
            avisos.clear();
            // Replaces the tracker's login text. Each variant must end in "1:Conexao Caiux", with
            // no "Conexao OK" and no stored version.
            rastreador.aviso = aviso;
            conecta("123456");
            TestSupport.espera(() -> avisos.contains("1:Conexao Caiux"));
            assertFalse(avisos.contains("4:Conexao OK"));
            assertNull(ConexaoBluetooth.getVersaoDispositivo());
        }
        avisos.clear();
        // With no socket available the attempt ends in code 5, "Nao conectou!!".
        rastreador.semSocket = true;
        conecta("123456");
        TestSupport.espera(() -> avisos.contains("5:Nao conectou!!"));
    }

    @Test
    public void replyParsingStoresParametersPortsAndStatusAndToastsTheRest() throws Exception {
        // The model is saved and the version is set first, so the screen builds its parameter,
        // command and port lists for 800X_1.05.0.
        SharedPreferencesService.saveInfo(modelo(), context);
        ConexaoBluetooth.setVersaoDispositivo("800X_1.05.0");
        ActivityControlaDispositivo controle = DeviceSupport.abre(ActivityControlaDispositivo.class,
                new Intent(context, ActivityControlaDispositivo.class));
        // Resets the toast count to zero, so the count below covers only the ten replies.
        ShadowToast.reset();

        for (String resposta : new String[]{"OK/PARAM/2/rastro.example.com/8080", "OK/PARAM/97/0", "OK/PARAM/50/12",
                "OK/PARAM/69/358000000000009", "OK/PARAM/49/800X_1.10.0", "OK/PORTA/14/1", "OK/PORTA/8/1",
                "OK/PARAM/77/5", "+RET:OK/STATUS", "ERRO"}) {
            // Code 2 is the code the connection uses for replies. The idle call after the loop
            // handles all ten in order.
            controle.getHandler().obtainMessage(2, resposta).sendToTarget();
        }
        shadowOf(Looper.getMainLooper()).idle();

        ListView parametros = controle.findViewById(R.id.lista_parametros);
        // Everything after the address is kept, extra slash included:
        // "OK/PARAM/2/rastro.example.com/8080" stores "rastro.example.com/8080" in row 6.
        assertEquals("rastro.example.com/8080", linha(parametros, 6, R.id.secondLine_parametros));
        assertEquals("0", linha(parametros, 2, R.id.secondLine_parametros));
        Globais globais = Globais.getInstance();
        // One joined string checks five fields at once. The version reply also retitles the screen
        // as "Disp:" plus the version.
        assertEquals("0|12|1|358000000000009|800X_1.10.0", globais.getIgnition() + "|" + globais.getQtSat() + "|"
                + globais.getBlocked() + "|" + Globais.getDevice_code() + "|" + Globais.getDevice_version());
        assertEquals("Disp:800X_1.10.0", controle.getTitle().toString());
        ListView portas = controle.findViewById(R.id.lista_portas);
        // "OK/PORTA/14/1" lands in row 12 and "OK/PORTA/8/1" in row 8.
        assertEquals("1", linha(portas, 12, R.id.secondLine_portas));
        assertEquals("1", linha(portas, 8, R.id.secondLine_portas));
        // Of the ten replies only one raises a toast: "ERRO", shown as "Ret=ERRO".
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Ret=ERRO", ShadowToast.getTextOfLatestToast());
    }

    private static String linha(ListView lista, int posicao, int id) {
        return ((TextView) lista.getAdapter().getView(posicao, null, lista).findViewById(id)).getText().toString();
    }

    @Test
    public void valuesGoToTheParameterOrPortOfTheirAddress() {
        List<ParametroRAS> lista = new ArrayList<>();
        for (int id : new int[]{69, 1, 50}) {
            ParametroRAS parametro = new ParametroRAS();
            parametro.setId(id);
            lista.add(parametro);
        }
        // The values show up in the list's own objects, so ParametrosRAS works on the same
        // elements. Address 3 has no match and changes nothing, while address 50 gets "7" and is
        // marked as read.
        ParametrosRAS parametros = new ParametrosRAS((ArrayList<ParametroRAS>) lista);
        parametros.setValorPeloId(50, "7");
        parametros.setValorPeloId(3, "x");
        assertEquals(Arrays.asList(null, null, "7"), Arrays.asList(lista.get(0).getValor(), lista.get(1).getValor(), lista.get(2).getValor()));
        assertTrue(lista.get(2).getLido());

        // Ports depend on the version, and "700_2.00.0" yields none. Address 14 fills getPorta(12)
        // and address 12 fills getPorta(13), while getPorta(14) stays empty.
        PortasRAS portas = new PortasRAS("800X_1.05.0");
        portas.setValorPeloId(14, "1");
        portas.setValorPeloId(12, "13.8");
        assertEquals("1|13.8|", portas.getPorta(12).getValor() + "|" + portas.getPorta(13).getValor() + "|" + portas.getPorta(14).getValor());
        assertEquals(0, new PortasRAS("700_2.00.0").getCount());
    }

    @Test
    public void trackerModelKeepsWhatTheVersionHas() throws Exception {
        DataInfo modelo = modelo();

        // The items added in 1.10.0 bring 9 parameters to 10 and 4 commands to 5. Both 1.05.0 and
        // 1.09.9 leave them out.
        assertEquals(9, modelo.getParams("800X_1.05.0").size());
        assertEquals(9, modelo.getParams("800X_1.09.9").size());
        assertEquals(10, modelo.getParams("800X_1.10.0").size());
        assertEquals(4, modelo.getCommands("800X_1.05.0").size());
        assertEquals(5, modelo.getCommands("800X_1.10.0").size());
    }

    @Test
    public void groupsAndTheirParametersComeBackFromTheDatabase() throws Exception {
        List<ParametroRAS> todos = modelo().getParams("800X_1.05.0");
        ParamGroup rede = new ParamGroup(1, "Rede");
        ParamGroup.saveGroup(rede, context);
        // subList(6, 8) takes indices 6 and 7, which come back as ids 2 and 3. subList(4, 5) takes
        // index 4, id 50.
        rede.saveParams(todos.subList(6, 8), context);
        ParamGroup gps = new ParamGroup(2, "GPS");
        ParamGroup.saveGroup(gps, context);
        gps.saveParams(todos.subList(4, 5), context);

        List<ParamGroup> grupos = ParamGroup.getAll(context);
        // Groups come back in the order they were saved, each with only its own parameters.
        assertEquals("Rede,GPS", grupos.get(0).getName() + "," + grupos.get(1).getName());
        List<ParametroRAS> daRede = grupos.get(0).getParams(context);
        assertEquals("2 Endereço do servidor,3 Porta do servidor", daRede.get(0).getId() + " " + daRede.get(0).getDescricao()
                + "," + daRede.get(1).getId() + " " + daRede.get(1).getDescricao());
        assertEquals(50, grupos.get(1).getParams(context).get(0).getId());
        assertEquals(1, grupos.get(1).getParams(context).size());
    }
}
