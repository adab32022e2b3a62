/*
 * Holds the installer's profile fields and stores them as one JSON string in the private
 * "installer" preferences file. gravaPreferencias serializes this object with Jackson and stores
 * it. carregaPreferencias reads it back and falls back to a new Installer whenever nothing is
 * stored or parsing fails, so callers always get a non-null object.
 */
package br.com.tellenia.vtkinstaller.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.tellenia.vtkinstaller.util.AppUtil;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets Jackson read JSON that carries keys with no matching property instead of failing on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Installer {

    private String  idinstaller;
    private String  app_instance;
    private String  name;
    private String  email;
    private String  mobile_phone;
    private String  country_code;
    private String  country_area_code;
    private String  profile_picture;
    private String  status;


    public String getCountry_area_code() {
        return country_area_code;
    }

    public void setCountry_area_code(String country_area_code) {
        this.country_area_code = country_area_code;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public String getIdinstaller() {
        return idinstaller;
    }

    public void setIdinstaller(String idinstaller) {
        this.idinstaller = idinstaller;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public Installer() {
        // Jackson also calls this constructor before filling properties, so a loaded installer
        // keeps this single space unless the JSON supplies a status.
        setStatus(" "); //tem que ter um caracter somente a string

    }


    public void gravaPreferencias(Context context)  {
        JSONObject objinst=null;
        ObjectMapper objectMapper = new ObjectMapper();
        SharedPreferences sharedpreference = context.getSharedPreferences("installer", Context.MODE_PRIVATE);
        try{
            // Jackson builds the JSON from the public getters; the result is re-parsed into a
            // JSONObject only to log it and store its string form.
            String jsonInstaller = objectMapper.writeValueAsString(this);
             objinst = new JSONObject(jsonInstaller);

            Log.d(AppUtil.getTag(), "vai gravar array =" + objinst.toString());

            SharedPreferences.Editor editor = sharedpreference.edit();
            // Clearing first leaves the "installer" key as the only entry in this preferences
            // file.
            editor.clear();
            editor.putString("installer", objinst.toString());
            editor.commit();
            editor.apply();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public static Installer carregaPreferencias(Context context) {
        SharedPreferences sharedpreference = context.getSharedPreferences("installer", Context.MODE_PRIVATE);
        Installer installer = null;
        JSONObject objcarrega;
        ObjectMapper mapper = new ObjectMapper();

        try {

            // A null default tells "never saved" apart from stored content, so the parse steps are
            // skipped on a first run.
            String jsonString = sharedpreference.getString("installer", null);
            if (jsonString != null) {
                objcarrega = new JSONObject(jsonString);
                Log.d(AppUtil.getTag(), "objcarrega=" );
                try {
                    // An IOException here, like a JSONException from the outer parse, leaves
                    // installer null, and the fallback below then handles it.
                    installer = mapper.readValue(objcarrega.toString(), Installer.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(installer == null)
            installer = new Installer();

        return installer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApp_instance() {
        return app_instance;
    }

    public void setApp_instance(String app_instance) {
        this.app_instance = app_instance;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

}
