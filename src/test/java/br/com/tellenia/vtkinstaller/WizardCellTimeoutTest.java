package br.com.tellenia.vtkinstaller;

import org.junit.Before;
import org.junit.Test;

import static android.content.DialogInterface.BUTTON_POSITIVE;

/**
 * The cellular steps that fail only when their time runs out: the signal after 16 readings 8 s
 * apart (about 130 s), the server link after 37 polls 2 s apart (about 75 s). A class of their
 * own, so they can run beside the others.
 */
public class WizardCellTimeoutTest extends WizardTestBase {

    @Before
    public void setUp() throws Exception {
        rastreador.servidor = false;
    }

    /**
     * From the start to the signal step, the SIM passed.
     */
    private void ateOSinal() throws Exception {
        abreEInicia();
        clica(R.id.fabProximo);
        clica(R.id.btnTesteGpsIniciaTeste);
        clica(R.id.btnTesteCelularSimcard);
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

        clica(R.id.btnTesteCelularSinal);

        falha(150);
    }

    @Test
    public void connectionStepFailsWhenTheServerLinkStaysDown() throws Exception {
        ateOSinal();
        clica(R.id.btnTesteCelularSinal);
        WizardSupport.responde("Teste OK", BUTTON_POSITIVE);
        WizardSupport.pausa(8);

        clica(R.id.btnTesteCelularConexao);

        falha(95);
    }
}
