package br.com.tellenia.vtkinstaller.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last picture taken by the photo screen, as Base64 JPEG text, kept in the "photo"
 * preferences file.
 */
public class Photo {
    private String photo;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void gravaPreferencias(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("photo", Context.MODE_PRIVATE).edit();
        // A null photo removes the key, so a later load gives null again.
        editor.putString("photo", photo);
        // commit writes before returning, so a caller that reads the preferences right after finds
        // the new value.
        editor.commit();
    }

    /**
     * Never returns null; before any picture getPhoto() is null.
     */
    public static Photo carregaPreferencias(Context context) {
        Photo photo = new Photo();
        photo.setPhoto(context.getSharedPreferences("photo", Context.MODE_PRIVATE).getString("photo", null));
        return photo;
    }
}
