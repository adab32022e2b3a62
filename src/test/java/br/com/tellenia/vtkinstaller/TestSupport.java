package br.com.tellenia.vtkinstaller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import br.com.tellenia.vtkinstaller.database.DaoHelper;
import br.com.tellenia.vtkinstaller.model.Installer;
import br.com.tellenia.vtkinstaller.util.WebServiceVelotrack;
import br.com.tellenia.vtkinstaller.view_main.ActivityMain;

import apiserver.ApiServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a new process for each test, the API replacement, waiting for answers that
 * come back through the main looper, and the camera app's answer.
 */
public final class TestSupport {

    /**
     * Only static helpers; never instantiated.
     */
    private TestSupport() {
    }

    /**
     * Robolectric keeps the app's static fields from one test to the next, while every test has a
     * new application: the process-wide singletons are cleared, and the app is pointed at a new API
     * replacement on 127.0.0.1.
     */
    public static ApiServer novoProcesso() throws Exception {
        // The queues are swapped first, because the old sender is reached through the instance
        // field cleared next.
        esvaziaFilas();
        muda(WebServiceVelotrack.class, "instance", null);
        muda(DaoHelper.class, "daoInstance", null);
        // Lets the next main screen start its sending thread again.
        muda(ActivityMain.class, "threadGravacaoIniciada", false);
        ApiServer api = new ApiServer(0, "stubs/server");
        // The app reads its API address from this property.
        System.setProperty("vtk.host", api.getUrl());
        return api;
    }

    /**
     * An installer registered and confirmed on the API replacement, as the registration screens
     * leave it stored on the phone.
     */
    public static Installer instaladorConfirmado(ApiServer api) throws Exception {
        Installer installer = new Installer();
        // A fresh app instance on every call keeps this installer apart from any other on the
        // server.
        installer.setApp_instance("instancia-" + System.nanoTime());
        installer.setName("Joao Instalador");
        installer.setEmail("joao@example.com");
        installer.setMobile_phone("19999990000");
        installer.setCountry_code("BR");
        installer.setCountry_area_code("55");
        // Registration and confirmation go straight over HTTP, confirming with the code the server
        // issued.
        posta(api, "installer-register", "{\"app_instance\":\"" + installer.getApp_instance()
                + "\",\"name\":\"Joao Instalador\",\"mobile_phone\":\"19999990000\",\"country_code\":\"BR\"}");
        posta(api, "installer-confirm", "{\"app_instance\":\"" + installer.getApp_instance()
                + "\",\"code\":\"" + api.codigo(installer.getApp_instance()) + "\"}");
        installer.setIdinstaller(api.installer(installer.getApp_instance()).get("idinstaller").getAsString());
        installer.setStatus("C");
        installer.gravaPreferencias(RuntimeEnvironment.getApplication());
        return installer;
    }

    private static void posta(ApiServer api, String chamada, String corpo) throws Exception {
        HttpURLConnection conexao = (HttpURLConnection) new URL(api.getUrl() + "/" + chamada).openConnection();
        // Writing a body makes HttpURLConnection send a POST; getResponseCode then waits for the
        // answer.
        conexao.setDoOutput(true);
        conexao.getOutputStream().write(corpo.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, conexao.getResponseCode());
    }

    /**
     * An address where nothing answers.
     */
    public static void servidorFora() {
        // Port 9 on loopback, where nothing is expected to listen, so connecting fails quickly.
        System.setProperty("vtk.host", "http://127.0.0.1:9/api/index.php");
    }

    /**
     * The sending thread of an earlier test goes on with its own queues: they are swapped for
     * empty ones, so it sends nothing into this test, and an answer still on its way finds nothing
     * to take off.
     */
    private static void esvaziaFilas() throws Exception {
        Field instance = WebServiceVelotrack.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object anterior = instance.get(null);
        if (anterior != null) {
            // These names must match the app's fields. A rename makes getDeclaredField throw, and
            // every test fails at setup.
            for (String fila : new String[]{"listaOrdersGravar", "mListaInstallerTestGravar", "mListaInstallerOrderPhotoGravar"}) {
                Field field = WebServiceVelotrack.class.getDeclaredField(fila);
                field.setAccessible(true);
                field.set(anterior, new ArrayList<Object>() {
                    @Override
                    public Object remove(int index) {
                        // An empty list returns null instead of throwing
                        // IndexOutOfBoundsException, so a late answer leaves the old thread
                        // running.
                        return isEmpty() ? null : super.remove(index);
                    }
                });
            }
        }
    }

    /**
     * Sets a static field of the app.
     */
    static void muda(Class<?> classe, String campo, Object valor) throws Exception {
        Field field = classe.getDeclaredField(campo);
        field.setAccessible(true);
        // A null target because the field is static.
        field.set(null, valor);
    }

    /**
     * Runs the main looper until the condition holds, for at most 30 s (the sending thread ticks
     * every 10 s).
     */
    public static void espera(Callable<Boolean> condicao) throws Exception {
        espera(condicao, 30);
    }

    /**
     * The same, for at most this many seconds (the device test's steps time out after minutes).
     */
    public static void espera(Callable<Boolean> condicao, int segundos) throws Exception {
        // Wall-clock deadline; 30 s gives now + 30000 ms.
        long fim = System.currentTimeMillis() + segundos * 1000L;
        while (System.currentTimeMillis() < fim) {
            // Delivers answers posted to the main looper before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.call()) {
                return;
            }
            // Gives background threads time to progress between checks.
            Thread.sleep(20);
        }
        fail("A condicao nao chegou a valer");
    }

    /**
     * The photo screen that the caller started, answered by the camera with a picture; its result
     * goes back to the caller.
     */
    public static void fotografa(Activity chamador, Bitmap foto) throws Exception {
        // The caller must already have started the photo screen for a result.
        ShadowActivity.IntentForResult pedido = shadowOf(chamador).getNextStartedActivityForResult();
        Activity tela = AppStart.abre(pedido.intent);
        ShadowActivity.IntentForResult camera = shadowOf(tela).getNextStartedActivityForResult();
        // The picture goes in the "data" extra, where a camera returns its thumbnail.
        shadowOf(tela).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", foto));
        // The photo screen's result code and intent go back to the caller's original request.
        shadowOf(chamador).receiveResult(pedido.intent, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
    }

    public static Bitmap foto(int cor) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(cor);
        return bitmap;
    }
}
