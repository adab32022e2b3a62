package br.com.tellenia.vtkinstaller;

import android.os.Looper;
import android.view.View;

import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wizard's fail branches that end at once or after a short timeout, and the cleaning of the
 * replies its steps parse.
 */
public class WizardRulesTest extends WizardTestBase {

    private String bloqueio() {
        return WizardSupport.guardado(context).getBlock_test_status_txt(context);
    }

    @Test
    public void blockTestRepeatsTheBlockOnNoAndFailsOnTheErroReply() throws Exception {
        abreEInicia();
        clica(R.id.btnTesteGpsIniciaTeste);
        clica(R.id.btnTesteCelularSimcard);
        WizardSupport.responde("Teste OK", BUTTON_POSITIVE);

        clica(R.id.btnTesteCelularSinal);
        WizardSupport.responde("Teste de Bloqueio", BUTTON_NEGATIVE);
        clica(R.id.btnTesteCelularSinal);
        WizardSupport.responde("Teste de Bloqueio", BUTTON_POSITIVE);
        clica(R.id.btnTesteCelularConexao);
        rastreador.ignicao = false;
        clica(R.id.btnTesteBloqueioLigarVeiculo2);
        WizardSupport.responde("Teste com ERRO", BUTTON_POSITIVE);

        assertEquals(context.getString(R.string.test_end_error), bloqueio());
        assertEquals(View.VISIBLE, teste.findViewById(R.id.btnTesteBloqueioLigarVeiculo2).getVisibility());
    }

    @Test
    public void blockTestFailsWhenTheTrackerStaysSilent() throws Exception {
        abreEInicia();
        clica(R.id.btnTesteGpsIniciaTeste);
        rastreador.mudo = true;
        long inicio = System.currentTimeMillis();

        clica(R.id.btnTesteCelularSimcard);
        TestSupport.espera(() -> context.getString(R.string.test_end_error).equals(bloqueio()));

        assertTrue(System.currentTimeMillis() - inicio >= 15000);
        WizardSupport.responde("Teste com ERRO", BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, teste.findViewById(R.id.btnTesteGpsIniciaTeste).getVisibility());
    }

    @Test
    public void simStepFailsWithoutASim() throws Exception {
        rastreador.servidor = false;
        rastreador.iccid = null;
        abreEInicia();
        clica(R.id.fabProximo);
        clica(R.id.btnTesteGpsIniciaTeste);

        clica(R.id.btnTesteCelularSimcard);
        TestSupport.espera(() -> context.getString(R.string.test_end_error)
                .equals(WizardSupport.guardado(context).getCellphone_test_status_txt(context)));

        WizardSupport.responde("Teste com ERRO", BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, teste.findViewById(R.id.btnTesteCelularSimcard).getVisibility());
        // a SIM reply that comes after the step timed out changes nothing
        ConexaoBluetooth.getHandler().obtainMessage(2, "+RET:AT+CCID/89550312345678901234/OK/").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void repliesAreCleanedOfTheBlanksTheLineEndsLeft() {
        assertEquals("+RET:AT+CCID/89550312345678901234OK/", AppUtil.limpaComando("+RET:AT+CCID/  89550312345678901234    OK  /"));
        assertEquals("+RET:AT+CSQ/+CSQ:25,0OK/", AppUtil.limpaComando("+RET:AT+CSQ/  +CSQ: 25,0    OK  /"));
        assertEquals("OK/PARAM/60/1", AppUtil.limpaComando("OK/PARAM/60/1  "));
        assertEquals("OK/PARAM/50/7", AppUtil.limpaComando("OK/PARAM/50/7\t "));
    }
}
