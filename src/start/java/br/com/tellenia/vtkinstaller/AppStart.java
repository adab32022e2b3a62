package br.com.tellenia.vtkinstaller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the phone does, under Robolectric: the package's launch Intent, the activity
 * the manifest names for it, and the screen it hands over to. Saves that first screen as
 * target/start-screen.png. The web API replacement (stubs/server) runs beside it, on 127.0.0.1.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * The first screen the user sees: the launcher activity, or the one it starts as it finishes.
     */
    public static Activity inicia() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = abre(intent);
        // A launcher that finishes in onCreate, as ActivityMain does for an unconfirmed installer,
        // hands over to the activity it started. The loop follows these hops until one stays open.
        while (activity.isFinishing()) {
            activity = abre(shadowOf(activity).getNextStartedActivity());
        }
        return activity;
    }

    /**
     * Opens the activity that the Intent names.
     */
    @SuppressWarnings("unchecked")
    static Activity abre(Intent intent) throws ClassNotFoundException {
        // The Intent has to name its component. The launch Intent from the package manager does.
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume up to visible, so its views
        // are laid out before the screenshot.
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        ApiServer api = new ApiServer(0, "stubs/server");
        // This is set before inicia, so anything reading vtk.host while the app starts sees this
        // server.
        System.setProperty("vtk.host", api.getUrl());
        System.out.println("API em " + api.getUrl());
        Activity activity = inicia();
        View tela = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view. The qualifiers above fix it at 360x640 dp;
        // at xhdpi, twice mdpi, that is about 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(bitmap));
        File arquivo = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Primeira tela (" + activity.getClass().getSimpleName() + "): " + arquivo);
    }
}
