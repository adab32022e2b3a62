package br.com.tellenia.vtkinstaller;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

import rastreador.Rastreador;

/**
 * A test with the tracker stand-in in range; the screens it opened are closed after it.
 */
@Config(shadows = {Rastreador.Adaptador.class, Rastreador.Dispositivo.class})
public abstract class DeviceTestBase extends ApiTestBase {

    // This is set anew before each test. Tests may change its fields before the app connects.
    protected Rastreador rastreador;

    @Before
    public void ligaRastreador() throws Exception {
        rastreador = DeviceSupport.novoRastreador();
    }

    // Closing the screens and waiting for the reading thread keeps this test's connection away
    // from the next test.
    @After
    public void fechaTelas() throws Exception {
        DeviceSupport.fim();
    }
}
