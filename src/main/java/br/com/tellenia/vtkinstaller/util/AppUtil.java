package br.com.tellenia.vtkinstaller.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import br.com.tellenia.vtkinstaller.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: log tag, dates, device replies, dialogs and screens to call.
 */
public class AppUtil {

    public static String getTag() {
        return "VTKInstaller";
    }

    /**
     * Now in the server's format, for example "2024-01-31 14:05:00".
     */
    public static String obtemDataAtual() {
        // Locale.US keeps the digits ASCII whatever the phone's language. The time is in the
        // device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Drops every blank from a device reply; the line ends that ConexaoBluetooth turns into spaces
     * go with them, so "OK/PARAM/50/7 " compares and parses as "OK/PARAM/50/7".
     */
    public static String limpaComando(String comando) {
        return comando.replaceAll("\\s", "");
    }

    /**
     * Enables or disables the group and every view inside it.
     */
    public static void habilitaComponentes(ViewGroup grupo, boolean habilita) {
        grupo.setEnabled(habilita);
        for (int i = 0; i < grupo.getChildCount(); i++) {
            View view = grupo.getChildAt(i);
            // Nested groups recurse, so every level is set, not only direct children.
            if (view instanceof ViewGroup) {
                habilitaComponentes((ViewGroup) view, habilita);
            } else {
                view.setEnabled(habilita);
            }
        }
    }

    public static void mostraErro(String titulo, String mensagem, Context context) {
        // Needs an Activity context for the dialog. The null listener makes OK only close it.
        new AlertDialog.Builder(context, R.style.MyAlertDialogStyleError)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setIcon(android.R.drawable.ic_delete)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Opens the help of a screen: 0 orders list, 2 order details, 3 order items, 4 order item,
     * 5 device commands, 8 to 12 the steps of the device test.
     */
    public static void chamaHelp(Context context, int topico) {
        // Started without FLAG_ACTIVITY_NEW_TASK, so the context has to be an Activity.
        context.startActivity(new Intent(context, ActivityHelp.class).putExtra(ActivityHelp.TOPICO, topico));
    }

    /**
     * The photo screen's Intent; its result is read through Photo.carregaPreferencias. The current
     * photo stays as it is unless a new one comes back with RESULT_OK; selfie asks for the front
     * camera.
     */
    public static Intent intentFotografa(Context context, String currentPhoto, boolean selfie) {
        return new Intent(context, ActivityFotografa.class).putExtra(ActivityFotografa.SELFIE, selfie);
    }
}
