package br.com.tellenia.vtkinstaller;

import android.content.Context;

import br.com.tellenia.vtkinstaller.view_controla_dispositivo.ActivityControlaDispositivo;
import br.com.tellenia.vtkinstaller.view_teste_dispositivo.ActivityTesteDispositivo;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rastreador.Rastreador;

import static android.content.DialogInterface.BUTTON_POSITIVE;

/**
 * The cellular steps that fail only when their time runs out: the signal after 16 readings 8 s
 * apart (about 130 s), the server link after 37 polls 2 s apart (about 75 s). A class of their
 * own, so they can run beside the others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Rastreador.Adaptador.class, Rastreador.Dispositivo.class})
public class WizardCellTimeoutTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer api;
    private Rastreador rastreador;
    private ActivityControlaDispositivo controle;
    private ActivityTesteDispositivo teste;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.novoProcesso();
        rastreador = DeviceSupport.novoRastreador();
        rastreador.servidor = false;
    }

    @After
    public void tearDown() throws Exception {
        WizardSupport.fecha(controle, teste);
        DeviceSupport.fim();
        api.stop();
    }

    /**
     * From the start to the signal step, the SIM passed.
     */
    private void ateOSinal() throws Exception {
        controle = DeviceSupport.abreControle(rastreador);
        teste = WizardSupport.abre(controle);
        WizardSupport.inicia(teste);
        WizardSupport.clica(teste, R.id.fabProximo);
        WizardSupport.clica(teste, R.id.btnTesteGpsIniciaTeste);
        WizardSupport.clica(teste, R.id.btnTesteCelularSimcard);
        WizardSupport.responde("Teste OK", BUTTON_POSITIVE);
        WizardSupport.pausa(1);
    }

    private void falha(int segundos) throws Exception {
        TestSupport.espera(() -> context.getString(R.string.test_end_error)
                .equals(WizardSupport.guardado(context).getCellphone_test_status_txt(context)), segundos);
        WizardSupport.responde("Teste com ERRO", BUTTON_POSITIVE);
    }

    @Test
    public void signalStepFailsWhenNoReadingIsAboveTen() throws Exception {
        rastreador.sinal = 10;
        ateOSinal();

        WizardSupport.clica(teste, R.id.btnTesteCelularSinal);

        falha(150);
    }

    @Test
    public void connectionStepFailsWhenTheServerLinkStaysDown() throws Exception {
        ateOSinal();
        WizardSupport.clica(teste, R.id.btnTesteCelularSinal);
        WizardSupport.responde("Teste OK", BUTTON_POSITIVE);
        WizardSupport.pausa(8);

        WizardSupport.clica(teste, R.id.btnTesteCelularConexao);

        falha(95);
    }
}
