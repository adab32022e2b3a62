package br.com.tellenia.vtkinstaller.barcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import br.com.tellenia.vtkinstaller.util.AppUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

/**
 * Reads a QR or bar code from a picture taken with the camera app and returns its text in the
 * "Barcode" extra. With nothing decoded, or the camera cancelled, it returns no Intent. The camera
 * app focuses and lights the picture itself, so the callers' "AutoFocus" and "UseFlash" are left
 * to it.
 */
public class BarcodeCaptureActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on the first creation; after a recreation the camera is not started again, and the
        // result of the one already open still arrives here.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no output URI in the camera Intent, the camera app returns a small thumbnail Bitmap
        // in the "data" extra. A cancel, or a missing extra, leaves bitmap null.
        Bitmap bitmap = (resultCode == RESULT_OK && data != null && data.getExtras() != null)
                ? (Bitmap) data.getExtras().get("data") : null;
        String barcode = bitmap == null ? null : decodifica(bitmap);
        if (barcode != null) {
            setResult(RESULT_OK, new Intent().putExtra("Barcode", barcode));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static String decodifica(Bitmap bitmap) {
        // One ARGB int per pixel, row after row, so the row stride passed to getPixels is the
        // width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap imagem = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        try {
            // TRY_HARDER spends more time searching the whole picture. MultiFormatReader reports
            // "nothing found" by throwing NotFoundException, never by returning null.
            return new MultiFormatReader().decode(imagem,
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (NotFoundException e) {
            Log.d(AppUtil.getTag(), "Nenhum codigo na foto");
            return null;
        }
    }
}
