package br.com.tellenia.vtkinstaller;

import br.com.tellenia.vtkinstaller.view_controla_dispositivo.ActivityControlaDispositivo;
import br.com.tellenia.vtkinstaller.view_teste_dispositivo.ActivityTesteDispositivo;

import org.junit.After;

/**
 * A test of the device test wizard, opened from the control screen.
 */
public abstract class WizardTestBase extends DeviceTestBase {

    protected ActivityControlaDispositivo controle;
    protected ActivityTesteDispositivo teste;

    @After
    public void fechaAssistente() {
        WizardSupport.fecha(controle, teste);
    }

    /**
     * The control screen of the tracker, its wizard, and the test started.
     */
    protected void abreEInicia() throws Exception {
        controle = DeviceSupport.abreControle(rastreador);
        teste = WizardSupport.abre(controle);
        WizardSupport.inicia(teste);
    }

    protected void clica(int id) {
        WizardSupport.clica(teste, id);
    }
}
