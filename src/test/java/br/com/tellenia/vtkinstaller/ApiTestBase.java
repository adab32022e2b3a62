package br.com.tellenia.vtkinstaller;

import android.content.Context;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A test that starts as a new process of the app, with the API replacement on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {

    /**
     * Robolectric gives each test a fresh application.
     */
    protected final Context context = RuntimeEnvironment.getApplication();
    protected ApiServer api;

    @Before
    public void iniciaApi() throws Exception {
        // Each test gets its own server and stops it in paraApi, so no test sees another's server.
        api = TestSupport.novoProcesso();
    }

    @After
    public void paraApi() {
        api.stop();
    }
}
