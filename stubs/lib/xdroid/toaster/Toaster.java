/*
 * Stand-in for the xdroid "toaster" library, which no registry serves. Only the calls the app makes:
 * a plain android.widget.Toast shown from any thread (posted to the main looper), with the
 * application context found through the running process, since the app never hands one over.
 */
package xdroid.toaster;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class Toaster {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Toaster() {
    }

    public static void toast(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void toastLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void toastLong(int resId) {
        show(application().getText(resId), Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(application(), text, duration).show();
            }
        });
    }

    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context", e);
        }
    }
}
