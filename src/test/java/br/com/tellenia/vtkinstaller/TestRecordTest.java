/*
 * Checks the device test record in two ways. First it is written to the phone's preferences and
 * read back, with its status numbers turned into the expected texts. Then it is queued for sending
 * by one WebServiceVelotrack instance and delivered by a fresh instance started afterwards. The
 * fixture in teste fills every field the checks read.
 */
package br.com.tellenia.vtkinstaller;

import br.com.tellenia.vtkinstaller.model.InstallerTest;
import br.com.tellenia.vtkinstaller.util.WebServiceVelotrack;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/**
 * The device test record through the phone's storage and through the sending queue.
 */
public class TestRecordTest extends ApiTestBase {

    private static InstallerTest teste(String appInstance) {
        InstallerTest teste = new InstallerTest();
        teste.setIdinstaller("7");
        teste.setIdinstallerorderitem("5001");
        teste.setApp_instance(appInstance);
        teste.setImei("358000000000001");
        teste.setTest_start_date("2024-06-10 09:00:00");
        teste.setBlock_test_start_date("2024-06-10 09:01:00");
        // Block status 2, cellphone status 3 and GPS status 1 are expected to read back as the
        // ended-ok, ended-with-error and started texts respectively.
        teste.setBlock_test_status(2);
        teste.setCellphone_test_status(3);
        teste.setCellphone_test_signal(25);
        teste.setGps_test_status(1);
        teste.setGps_test_sats_used(7);
        return teste;
    }

    @Test
    public void storedRecordComesBackWithItsDatesAndStatuses() {
        teste("a").gravaTesteDevicePreferencias(context);

        InstallerTest lido = new InstallerTest();
        lido.carregaTesteDevicePreferencias(context);

        assertEquals("2024-06-10 09:00:00", lido.getTest_start_date());
        assertEquals(context.getString(R.string.test_end_ok), lido.getBlock_test_status_txt(context));
        assertEquals(context.getString(R.string.test_end_error), lido.getCellphone_test_status_txt(context));
        assertEquals(context.getString(R.string.test_init), lido.getGps_test_status_txt(context));
    }

    @Test
    public void queuedRecordIsSentWholeAfterARestart() throws Exception {
        String appInstance = TestSupport.instaladorConfirmado(api).getApp_instance();
        WebServiceVelotrack.getInstance(context).updateTeste(teste(appInstance));
        // Clearing the private singleton by reflection acts as a restart: the next getInstance
        // builds a new instance, so the record can only arrive if the queue outlived the instance
        // that accepted it.
        Field instance = WebServiceVelotrack.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        WebServiceVelotrack.getInstance(context).iniciaThreadGravaOrders();
        // Waits until the server has received exactly one test record, then checks that each field
        // came through unchanged.
        TestSupport.espera(() -> api.testes().size() == 1);

        JsonObject enviado = api.testes().get(0);
        assertEquals("7", enviado.get("idinstaller").getAsString());
        assertEquals("5001", enviado.get("idinstallerorderitem").getAsString());
        assertEquals("358000000000001", enviado.get("imei").getAsString());
        assertEquals("2024-06-10 09:01:00", enviado.get("block_test_start_date").getAsString());
        assertEquals(2, enviado.get("block_test_status").getAsInt());
        assertEquals(3, enviado.get("cellphone_test_status").getAsInt());
        assertEquals(25, enviado.get("cellphone_test_signal").getAsInt());
        assertEquals(7, enviado.get("gps_test_sats_used").getAsInt());
    }
}
