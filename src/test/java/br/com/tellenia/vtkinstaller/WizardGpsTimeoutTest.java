package br.com.tellenia.vtkinstaller;

import org.junit.Test;

import static android.content.DialogInterface.BUTTON_POSITIVE;

/**
 * The GPS step fails only when its retries run out, about 343 s after the click: a class of its
 * own, so it can run beside the others.
 */
public class WizardGpsTimeoutTest extends WizardTestBase {

    @Test
    public void gpsTestFailsWithThreeSatellitesInUse() throws Exception {
        rastreador.satelites = 3;
        abreEInicia();
        clica(R.id.fabProximo);
        clica(R.id.fabProximo);
        clica(R.id.btnTesteGpsIniciaTeste);

        clica(R.id.btnTesteGpsSinal);

        TestSupport.espera(() -> context.getString(R.string.test_end_error)
                .equals(WizardSupport.guardado(context).getGps_test_status_txt(context)), 370);
        WizardSupport.responde("Teste com ERRO", BUTTON_POSITIVE);
    }
}
