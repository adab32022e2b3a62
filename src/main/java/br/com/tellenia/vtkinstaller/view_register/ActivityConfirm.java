/*
 * Shows the screen where the installer types the confirmation code received after registering, and
 * lets them ask for the code to be sent again. Both buttons show a progress dialog and then call
 * the shared WebServiceVelotrack, which posts its answer back to mHandler; onCreate registers that
 * handler and onDestroy clears it. On a successful confirmation the handler marks the stored
 * installer as confirmed, opens ActivityMain, tells ActivityRegister's handler to close, and
 * finishes this screen.
 */
package br.com.tellenia.vtkinstaller.view_register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.Installer;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.Constants;
import br.com.tellenia.vtkinstaller.util.WebServiceVelotrack;
import br.com.tellenia.vtkinstaller.view_main.ActivityMain;

import xdroid.toaster.Toaster;

public class ActivityConfirm extends AppCompatActivity {

    /**
     * Set by whichever button was pressed last and dismissed by every reply case; it stays null
     * until a button is pressed, hence the null checks.
     */
    private ProgressDialog ringProgressDialog;
    private Context context;

    private Installer mInstaller;
    private WebServiceVelotrack mWebServiceVelotrack;

    /**
     * Receives the replies WebServiceVelotrack posts after confirm or resend. In the error cases
     * and in the confirmation success case, msg.obj is cast to String and shown as a toast, so the
     * service must put the message text there.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSGCONFIRM_REENVIA_OK:
                    if (ringProgressDialog != null) {
                        ringProgressDialog.dismiss();
                    }
                    Log.d(AppUtil.getTag(), "Reenviou OK!!! Acredita??");
                    break;

                case Constants.MSGCONFIRM_REENVIA_ERRO:
                    if (ringProgressDialog != null) {
                        ringProgressDialog.dismiss();
                    }
                    Toaster.toastLong((String) msg.obj);
                    break;

                case Constants.MSGCONFIRM_CONFIRMACAO_OK:

                    // "C" is saved before leaving, while ActivityRegister saves "N" before opening
                    // this screen, so the stored record moves from unconfirmed to confirmed only
                    // here.
                    mInstaller.setStatus("C");
                    mInstaller.gravaPreferencias(context);

                    Intent intentMain = new Intent(context, ActivityMain.class);

                    Log.d(AppUtil.getTag(), "antes do call Atividade configuracao");
                    Toaster.toastLong((String) msg.obj);

                    if (ringProgressDialog != null) {
                        ringProgressDialog.dismiss();
                    }
                    intentMain.putExtra("Inicial", true);
                    startActivity(intentMain);

                    // A fresh Message is built instead of reusing msg, because msg is the one
                    // being dispatched right now. ActivityRegister finishes on
                    // MSGRG_REGISTRO_FECHAR, so both registration screens close and ActivityMain
                    // is left on top.
                    msg = new Message();
                    msg.what = Constants.MSGRG_REGISTRO_FECHAR;
                    mWebServiceVelotrack.getRegisterHandler().sendMessage(msg);

                    Log.d(AppUtil.getTag(), "Enviou mensagem para o registro fechar!!");
                    finish();

                    break;

                case Constants.MSGCONFIRM_CONFIRMACAO_ERRO:
                    if (ringProgressDialog != null) {
                        ringProgressDialog.dismiss();
                    }
                    Toaster.toastLong((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm);
        mWebServiceVelotrack = WebServiceVelotrack.getInstance(this);
        mWebServiceVelotrack.setConfirmHandler(mHandler);
        context = this;
        mInstaller = Installer.carregaPreferencias(this);
        Button btnConfirma = findViewById(R.id.btnConfirma);
        Button btnReenvia = findViewById(R.id.btnReenvia);
        final EditText edtConfirma = findViewById(R.id.edtConfirma);

        btnConfirma.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(AppUtil.getTag(), "Vai confirmar!!!!!!!!!!");
                // Indeterminate dialog that stays up until mHandler gets a confirm reply.
                ringProgressDialog = ProgressDialog.show(context, getString(R.string.please_wait), getString(R.string.connecting), true);
                // Sends the saved phone, country code and app instance together with the code
                // typed in edtConfirma; the result arrives later in mHandler.
                mWebServiceVelotrack.confirm(mInstaller.getMobile_phone(), mInstaller.getCountry_code(), edtConfirma.getText().toString(), mInstaller.getApp_instance());
            }
        });
        btnReenvia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(AppUtil.getTag(), "Vai reenviar!!!!!!!!!!");
                ringProgressDialog = ProgressDialog.show(context, getString(R.string.please_wait), getString(R.string.connecting), true);
                // The argument order differs from confirm: app instance first, then phone and
                // country code.
                mWebServiceVelotrack.reenviaCodigoConfirmacao(mInstaller.getApp_instance(), mInstaller.getMobile_phone(), mInstaller.getCountry_code());
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared service must not keep this screen once it is gone.
        mWebServiceVelotrack.setConfirmHandler(null);
    }

}
