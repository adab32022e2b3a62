/*
 * Holds one photo of an order item as a Base64 string, identified by item id and photo type. Each
 * photo is saved alone in its own SharedPreferences file and read back by carregaPreferencias.
 * That method returns the stored record, or a new empty one when none is stored. In both cases it
 * sets the installer id and app instance again from the saved Installer. Jackson writes only
 * properties with getters, so those two fields are never in the stored JSON.
 */
package br.com.tellenia.vtkinstaller.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import br.com.tellenia.vtkinstaller.util.AppUtil;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstallerOrderPhoto {
    private String idinstaller;
    private String app_instance;
    private String idinstallerorderitem;
    private int type;
    private String photo;

    public void setIdinstaller(String idinstaller) {
        this.idinstaller = idinstaller;
    }

    public void setApp_instance(String app_instance) {
        this.app_instance = app_instance;
    }

    public void gravaPreferencias(Context context) {
        ObjectMapper objectMapper = new ObjectMapper();
        // File name and key are the same string, so item "42" with type 1 is stored in file
        // "photo_42_1" under key "photo_42_1".
        SharedPreferences sharedPreferences = context.getSharedPreferences("photo_" + idinstallerorderitem + "_" + type, Context.MODE_PRIVATE);
        try {
            JSONObject objGravando = new JSONObject(objectMapper.writeValueAsString(this));

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Clearing first leaves this one entry as the file's only content.
            editor.clear();

            editor.putString("photo_" + idinstallerorderitem + "_" + type, objGravando.toString());

            editor.commit();
            editor.apply();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the photo stored for this item and type; malformed stored JSON is treated like a
     * missing entry and yields a fresh record.
     */
    public static InstallerOrderPhoto carregaPreferencias(Context context, String _idinstallerorderitem, int _type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("photo_" + _idinstallerorderitem + "_" + _type, Context.MODE_PRIVATE);
        try {
            String pref = sharedPreferences.getString("photo_" + _idinstallerorderitem + "_" + _type, null);
            if (pref != null) {
                Log.d(AppUtil.getTag(), "pref1=" + pref);
                JSONObject obj = new JSONObject(pref);
                Log.d(AppUtil.getTag(), "objcarrega=");
                Gson gs = new GsonBuilder().create();
                // Gson sets fields by reflection, so the private fields are filled even without
                // setters.
                InstallerOrderPhoto i = gs.fromJson(String.valueOf(obj), InstallerOrderPhoto.class);
                // The stored JSON has no installer id or app instance, because those fields lack
                // getters, so both are taken from the current installer preferences on every load.
                Installer installer = Installer.carregaPreferencias(context);
                i.setApp_instance(installer.getApp_instance());
                i.setIdinstaller(installer.getIdinstaller());
                return i;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Nothing stored yet: start a fresh photo record for this item and type
        InstallerOrderPhoto installerOrderPhoto = new InstallerOrderPhoto(_type);
        installerOrderPhoto.setIdinstallerorderitem(_idinstallerorderitem);

        Installer installer = Installer.carregaPreferencias(context);
        installerOrderPhoto.setApp_instance(installer.getApp_instance());
        installerOrderPhoto.setIdinstaller(installer.getIdinstaller());

        return installerOrderPhoto;
    }

    /**
     * The no-argument constructor lets Jackson and Gson create instances.
     */
    public InstallerOrderPhoto() {
    }

    public InstallerOrderPhoto(int _type) {
        type = _type;
    }

    public String getIdinstallerorderitem() {
        return idinstallerorderitem;
    }

    public void setIdinstallerorderitem(String i) {
        idinstallerorderitem = i;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Turns the Base64 text back into bytes and then into an image; BitmapFactory returns null
     * when the bytes are not a decodable image.
     */
    public Bitmap obtemPhotoBitmap() {
        byte[] decodedString = Base64.decode(getPhoto(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
}
