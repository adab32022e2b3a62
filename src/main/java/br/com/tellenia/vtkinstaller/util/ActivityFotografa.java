/*
 * Runs the camera app for one picture and stores it as Photo. onCreate launches the capture,
 * asking for the front camera when the caller wants a selfie. onActivityResult compresses the
 * returned bitmap to JPEG, encodes it as Base64 and saves it, then finishes with a result.
 */
package br.com.tellenia.vtkinstaller.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import br.com.tellenia.vtkinstaller.model.Photo;

import java.io.ByteArrayOutputStream;

/**
 * Takes a picture with the camera app and keeps it in Photo as Base64 JPEG; RESULT_OK when there is
 * a new picture, RESULT_CANCELED otherwise, with Photo left as it was.
 */
public class ActivityFotografa extends Activity {

    /**
     * Boolean extra key; false when the caller leaves it out.
     */
    public static final String SELFIE = "Selfie";
    private static final int REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, so a recreated activity waits for the pending result
        // instead of opening a second camera.
        if (savedInstanceState == null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (getIntent().getBooleanExtra(SELFIE, false)) {
                camera.putExtra("android.intent.extras.CAMERA_FACING", 1);
            }
            startActivityForResult(camera, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without EXTRA_OUTPUT the camera app returns a small Bitmap in the "data" extra; a cancel
        // or a missing extra gives null here.
        Bitmap bitmap = (resultCode == RESULT_OK && data != null && data.getExtras() != null)
                ? (Bitmap) data.getExtras().get("data") : null;
        if (bitmap != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            Photo photo = new Photo();
            // NO_WRAP keeps the Base64 text on one line.
            photo.setPhoto(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
            // commit writes before returning, so a caller that reads Photo.carregaPreferencias
            // after RESULT_OK sees the new picture.
            photo.gravaPreferencias(this);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
