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
 * The GPS step fails only when its retries run out, about 343 s after the click: a class of its
 * own, so it can run beside the others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Rastreador.Adaptador.class, Rastreador.Dispositivo.class})
public class WizardGpsTimeoutTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer api;
    private Rastreador rastreador;
    private ActivityControlaDispositivo controle;
    private ActivityTesteDispositivo teste;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.novoProcesso();
        rastreador = DeviceSupport.novoRastreador();
    }

    @After
    public void tearDown() throws Exception {
        WizardSupport.fecha(controle, teste);
        DeviceSupport.fim();
        api.stop();
    }

    @Test
    public void gpsTestFailsWithThreeSatellitesInUse() throws Exception {
        rastreador.satelites = 3;
        controle = DeviceSupport.abreControle(rastreador);
        teste = WizardSupport.abre(controle);
        WizardSupport.inicia(teste);
        WizardSupport.clica(teste, R.id.fabProximo);
        WizardSupport.clica(teste, R.id.fabProximo);
        WizardSupport.clica(teste, R.id.btnTesteGpsIniciaTeste);

        WizardSupport.clica(teste, R.id.btnTesteGpsSinal);

        TestSupport.espera(() -> context.getString(R.string.test_end_error)
                .equals(WizardSupport.guardado(context).getGps_test_status_txt(context)), 370);
        WizardSupport.responde("Teste com ERRO", BUTTON_POSITIVE);
    }
}
