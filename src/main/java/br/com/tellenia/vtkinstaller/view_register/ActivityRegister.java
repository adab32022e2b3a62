/*
 * Runs the installer registration screen. onCreate registers mHandler with the shared
 * WebServiceVelotrack, starts GCM registration and places a FragmentRegister in Container1. When
 * the service posts a successful registration, the handler merges the server's reply and the form
 * fields into the stored Installer, marks it unconfirmed, and opens ActivityConfirm.
 * ActivityConfirm later posts MSGRG_REGISTRO_FECHAR to this handler to close the screen.
 * AdapterPais calls getRegisterFrag after a country is picked, to bring the form back.
 */
package br.com.tellenia.vtkinstaller.view_register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.Installer;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.Constants;
import br.com.tellenia.vtkinstaller.util.GCMClientManager;
import br.com.tellenia.vtkinstaller.util.WebServiceVelotrack;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONObject;

import xdroid.toaster.Toaster;

public class ActivityRegister extends AppCompatActivity {

    private Context context;
    private ProgressDialog ringProgressDialog;

    private WebServiceVelotrack mWebServiceVelotrack;

    /**
     * Sender id handed to GCMClientManager in registraGCM.
     */
    private String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

    public WebServiceVelotrack getWebServiceVelotrack() {
        return mWebServiceVelotrack;
    }

    /**
     * Gets the service's registration replies; msg.obj is a String for errors and a JSONObject for
     * success.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case Constants.MSGRG_REGISTRO_ERRO:
                    if (ringProgressDialog != null) {
                        ringProgressDialog.dismiss();
                    }
                    Toaster.toastLong((String) msg.obj);
                    break;
                case Constants.MSGRG_REGISTRO_OK:

                    Installer mInstaller = Installer.carregaPreferencias(context);
                    // These lookups go through the activity, so they only find the fields while
                    // the form fragment's views are attached to Container1.
                    EditText edtCellPhone = findViewById(R.id.edtMobilePhone);
                    EditText edtInstallerName = findViewById(R.id.edtName);
                    EditText edtInstallerMail = findViewById(R.id.edtEmail);
                    Intent intentConfirm = new Intent(context, ActivityConfirm.class);

                    Log.d(AppUtil.getTag(), "antes do call Atividade configuracao");
                    Toaster.toastLong(R.string.register_ok);

                    if (ringProgressDialog != null) {
                        ringProgressDialog.dismiss();
                    }
                    // Jackson maps the reply onto an Installer, but only the id and the profile
                    // picture are copied into the stored record.
                    JSONObject jAux = (JSONObject) msg.obj;

                    try {
                        Installer tInstaller = new ObjectMapper().readValue(jAux.toString(), Installer.class);

                        mInstaller.setIdinstaller(tInstaller.getIdinstaller());
                        mInstaller.setProfile_picture(tInstaller.getProfile_picture());
                        mInstaller.gravaPreferencias(context);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Form values are written after the server fields, and the record is saved
                    // again so both sets end up stored.
                    mInstaller.setMobile_phone(edtCellPhone.getText().toString());
                    mInstaller.setEmail(edtInstallerMail.getText().toString());
                    mInstaller.setName(edtInstallerName.getText().toString());
                    mInstaller.setStatus("N");
                    mInstaller.gravaPreferencias(context);

                    // Request code 1 matches the "confirmacao" branch in onActivityResult.
                    startActivityForResult(intentConfirm, 1);
                    break;

                // Posted by ActivityConfirm after a successful confirmation.
                case Constants.MSGRG_REGISTRO_FECHAR:
                    Log.d(AppUtil.getTag(), "Chegou no fechar do Registro!!");
                    finish();
                    break;
            }
        }
    };

    public ProgressDialog getRingProgressDialog() {
        return ringProgressDialog;
    }

    public Context getContext() {
        return context;
    }

    public void setRingProgressDialog(ProgressDialog ringProgressDialog) {
        this.ringProgressDialog = ringProgressDialog;
    }

    public void registraGCM() {

        // The success callback does nothing; only a failure is reported, by a toast before the
        // base handler runs.
        GCMClientManager pushClientManager = new GCMClientManager(this, PROJECT_NUMBER);

        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {

            }

            @Override
            public void onFailure(String ex) {
                Toaster.toastLong(R.string.server_connecting_problem);
                super.onFailure(ex);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mWebServiceVelotrack = WebServiceVelotrack.getInstance(this);
        // Registering here replaces whatever register handler the shared service held, so replies
        // reach this instance.
        mWebServiceVelotrack.setRegisterHandler(mHandler);

        context = this;

        registraGCM();

        Log.d(AppUtil.getTag(), "Registrou?????");

        setContentView(R.layout.activity_register);

        FragmentRegister mFRegister = new FragmentRegister();
        FragmentRegister mFPAIS = new FragmentRegister();

        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // executePendingTransactions commits the add at once, so the findFragmentByTag call below
        // can find the fragment; the replace then puts that same instance in Container1.
        mFragmentTransaction.add(R.id.Container1, mFRegister, "fragmentRegister");
        mFragmentTransaction.commit();
        mFragmentManager.executePendingTransactions();

        Fragment fragmentRegister = getSupportFragmentManager().findFragmentByTag("fragmentRegister");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.Container1, fragmentRegister, "fragmentRegister");
        transaction.commit();

    }

    public void getFragmentPais() {

        FragmentRegister mFRegister = new FragmentRegister();
        FragmentRegister mFPAIS = new FragmentRegister();

        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // Adds a fresh FragmentRegister under the tag "fragmentPais", then replaces the
        // container's content with it, using the same add-then-find steps as onCreate.
        mFragmentTransaction.add(R.id.Container1, mFPAIS, "fragmentPais");
        mFragmentTransaction.commit();
        mFragmentManager.executePendingTransactions();

        Fragment fragmentPais = getSupportFragmentManager().findFragmentByTag("fragmentPais");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.Container1, fragmentPais, "fragmentPais");
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.d(AppUtil.getTag(), "Retornou da atividade de confirmacao=" + requestCode + " res=" + resultCode + " reqcode=" + requestCode);
        if (requestCode == 1) {
            Log.d(AppUtil.getTag(), "Retornou da confirmacao");
        } else if (requestCode == 2) {
            Log.d(AppUtil.getTag(), "Retornou do 2");
        } else if (requestCode == 3) {
            Log.d(AppUtil.getTag(), "Retornou do 3");
        }
    }

    public void getRegisterFrag() {

        // Takes the country search off the back stack first, so Back does not add the form again.
        getSupportFragmentManager().popBackStackImmediate();
        // Looks up the form fragment by the tag onCreate gave it, so the same instance with its
        // typed fields is shown again.
        Fragment fragmentRegister = getSupportFragmentManager().findFragmentByTag("fragmentRegister");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.Container1, fragmentRegister, "fragmentRegister");
        transaction.commit();

    }

}
