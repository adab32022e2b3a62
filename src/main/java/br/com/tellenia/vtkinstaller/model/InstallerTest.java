/*
 * Records the device test results for one order item and stores them in a single slot: key
 * "InstallerTest" in the "InstallerOrderItem" preferences file, as a one-element JSON array. The
 * key does not include the item, so saving the results of one item replaces whatever was stored
 * for another. Loading copies back only the start dates and statuses into an existing object. End
 * dates, signal, satellite counts, time to fix, IMEI and ids keep the values already in memory.
 */
package br.com.tellenia.vtkinstaller.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.Constants;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the results of the device tests for one order item. Status codes run 0 to 3, and the
 * status text and colour helpers share that range. Jackson reads and writes the fields themselves,
 * so the stored and the sent record carry every one of them, and not the colour helpers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class InstallerTest {
    private String idinstaller;
    private String idinstallerorderitem;
    private String app_instance;
    private String test_start_date;
    private String test_end_date;
    private String cellphone_test_start_date;
    private int cellphone_test_status;
    private String cellphone_test_end_date;
    private int cellphone_test_signal;
    private String block_test_start_date;
    private int block_test_status;
    private String block_test_end_date;
    private String ignition_test_start_date;
    private int ignition_test_status;
    private String ignition_test_end_date;
    private String gps_test_start_date;
    private int gps_test_status;
    private int gps_test_sats_inview;
    private int gps_test_sats_used;
    private String gps_test_end_date;
    private int gps_test_ttf;

    private String imei;

    public void setIdinstallerorderitem(String idinstallerorderitem) {
        this.idinstallerorderitem = idinstallerorderitem;
    }

    public void setIdinstaller(String idinstaller) {
        this.idinstaller = idinstaller;
    }

    public void setApp_instance(String app_instance) {
        this.app_instance = app_instance;
    }

    public void setTest_end_date(String test_end_date) {
        this.test_end_date = test_end_date;
    }
    public void setIgnition_test_end_date(String _ignition_test_end_date) {
        ignition_test_end_date = _ignition_test_end_date;
    }
    public void setBlock_test_end_date(String _block_test_end_date) {
        block_test_end_date = _block_test_end_date;
    }

    public void setCellphone_test_end_date(String _cellphone_test_end_date) {
        cellphone_test_end_date = _cellphone_test_end_date;
    }

    public void setCellphone_test_signal(int _cellphone_test_signal) {
        cellphone_test_signal = _cellphone_test_signal;
    }
    public void setGps_test_end_date(String _gps_test_end_date) {
        gps_test_end_date = _gps_test_end_date;
    }
    public void setGps_test_ttf(int _gps_test_ttf) {
        gps_test_ttf = _gps_test_ttf;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getTest_start_date() {
        return test_start_date;
    }

    public void setTest_start_date(String test_start_date) {
        this.test_start_date = test_start_date;
    }

    public void setIgnition_test_start_date(String ignition_test_start_date) {
        this.ignition_test_start_date = ignition_test_start_date;
    }

    public void setIgnition_test_status(int ignition_test_status) {
        this.ignition_test_status = ignition_test_status;
    }

    public void setBlock_test_start_date(String block_test_start_date) {
        this.block_test_start_date = block_test_start_date;
    }

    public void setBlock_test_status(int block_test_status) {
        this.block_test_status = block_test_status;
    }

    public void setCellphone_test_start_date(String cellphone_test_start_date) {
        this.cellphone_test_start_date = cellphone_test_start_date;
    }

    public void setCellphone_test_status(int cellphone_test_status) {
        this.cellphone_test_status = cellphone_test_status;
    }

    public void setGps_test_start_date(String gps_test_start_date) {
        this.gps_test_start_date = gps_test_start_date;
    }

    public void setGps_test_status(int gps_test_status) {
        this.gps_test_status = gps_test_status;
    }

    public void setGps_test_sats_used(int gps_test_sats_used) {
        this.gps_test_sats_used = gps_test_sats_used;
    }

    public void setGps_test_sats_inview(int gps_test_sats_inview) {
        this.gps_test_sats_inview = gps_test_sats_inview;
    }

    /**
     * Maps a status to its text resource; any value other than the four constants gives "".
     */
    private String descStatus(int status, Context c){
        switch (status) {
            case Constants.TESTE_NAO_INICIADO:
                return c.getString(R.string.test_not_init);
            case Constants.TESTE_INICIADO:
                return c.getString(R.string.test_init);
            case Constants.TESTE_OK:
                return c.getString(R.string.test_end_ok);
            case Constants.TESTE_ERRO:
                return c.getString(R.string.test_end_error);
        }
        return "";
    }
    /**
     * Not-started and started share one colour; any other value gives 0, which as an ARGB colour
     * is fully transparent.
     */
    private int descColor(int status){
        switch (status) {
            case Constants.TESTE_NAO_INICIADO:
                return Color.parseColor("#FF0F49A7");
            case Constants.TESTE_INICIADO:
                return Color.parseColor("#FF0F49A7");
            case Constants.TESTE_OK:
                return Color.parseColor("#FF2F9D0B");
            case Constants.TESTE_ERRO:
                return Color.parseColor("#FFBB0C0C");
        }
        return 0;
    }

    public String getBlock_test_status_txt(Context c) {
        return descStatus(block_test_status,c);
    }

    public String getCellphone_test_status_txt(Context c) {
        return descStatus(cellphone_test_status,c);
    }

    public String getGps_test_status_txt(Context c) {
        return descStatus(gps_test_status,c);
    }

    public int getBlock_test_status_color() {
        return descColor(block_test_status);
    }
    public int getCellphone_test_status_color() {
        return descColor(cellphone_test_status);
    }
    public int getGps_test_status_color() {
        return descColor(gps_test_status);
    }


    /**
     * Parses the array into InstallerTest objects and takes the first one, so the array must not
     * be empty; the caller skips "[]" for this reason.
     */
    private void carregaTesteDeviceDoJsonArray(JSONArray arrayteste) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            InstallerTest[] installerTestVet = objectMapper.readValue(arrayteste.toString(), InstallerTest[].class);
            List<InstallerTest> installerTest = Arrays.asList(installerTestVet);
            Log.d(AppUtil.getTag(), "AAA1");
            InstallerTest inst = installerTest.get(0);
            Log.d(AppUtil.getTag(), "AAA2");
            Log.d(AppUtil.getTag(), "AAA3=" + inst.getTest_start_date());

            // Only start dates and statuses are copied; every other field of this object keeps its
            // current value.
            test_start_date = inst.test_start_date;
            block_test_start_date = inst.block_test_start_date;
            ignition_test_start_date = inst.ignition_test_start_date;
            cellphone_test_start_date = inst.cellphone_test_start_date;
            gps_test_start_date = inst.gps_test_start_date;

            block_test_status = inst.block_test_status;
            ignition_test_status = inst.ignition_test_status;
            cellphone_test_status = inst.cellphone_test_status;
            gps_test_status = inst.gps_test_status;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills this object from the stored test slot; a missing entry, "[]" or unparsable JSON leaves
     * it unchanged.
     */
    public void carregaTesteDevicePreferencias(Context context) {
        try {
            SharedPreferences sharedpreferences = context.getSharedPreferences("InstallerOrderItem", Context.MODE_PRIVATE);
            Log.d(AppUtil.getTag(), "vai carregar pref teste==");
            String pref = sharedpreferences.getString("InstallerTest", null);
            Log.d(AppUtil.getTag(), "vai carregar pref teste==" + pref);
            // "[]" is also what gravaTesteDevicePreferencias stores when serialization fails,
            // because its array then stays empty.
            if (pref != null && !pref.equals("[]")) {
                Log.d(AppUtil.getTag(), "preftestecarrega=" + pref);
                JSONArray jsonArray = new JSONArray(pref);
                Log.d(AppUtil.getTag(), "");
                carregaTesteDeviceDoJsonArray(jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes this object as a one-element array, or as an empty array if Jackson fails.
     */
    public void gravaTesteDevicePreferencias(Context context) {
        JSONArray jsonArray = new JSONArray();
        ObjectMapper objectMapper = new ObjectMapper();

        SharedPreferences sharedpreferences = context.getSharedPreferences("InstallerOrderItem", Context.MODE_PRIVATE);

        try {
            Log.d(AppUtil.getTag(), "objGravandoantes");
            JSONObject objGravando = new JSONObject(objectMapper.writeValueAsString(this));
            Log.d(AppUtil.getTag(), "objGravando="+objGravando.toString());
            jsonArray.put(objGravando);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = sharedpreferences.edit();
        // Clearing removes every other key in the "InstallerOrderItem" file before the test record
        // is written.
        editor.clear();

        editor.putString("InstallerTest", jsonArray.toString());

        editor.commit();
        editor.apply();

    }
}
