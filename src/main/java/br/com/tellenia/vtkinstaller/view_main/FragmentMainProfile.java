/*
 * Shows the installer's profile for editing and sends changes to the web service. onCreateView
 * builds and caches the view once, loads mInstaller from preferences and registers mHandler as the
 * profile handler of the shared WebServiceVelotrack; onStart then copies mInstaller into the
 * widgets on every start. The save button copies the three edited fields back, opens a progress
 * dialog and calls gravaInstaller, and mHandler stores mInstaller locally only when the service
 * reports success. A new photo comes back through onActivityResult from Photo preferences, and
 * onDestroy detaches the handler.
 */
package br.com.tellenia.vtkinstaller.view_main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.Installer;
import br.com.tellenia.vtkinstaller.model.Photo;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;
import br.com.tellenia.vtkinstaller.util.Constants;
import br.com.tellenia.vtkinstaller.util.WebServiceVelotrack;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import xdroid.toaster.Toaster;

public class FragmentMainProfile extends Fragment{
    private EditText edtName,edtMobilePhone,edtEmail;
    private TextView txtCodigoRegistro,txtSenhaRegistro;
    private ImageView imageView;
    private Installer mInstaller;
    private ActivityMain mActivityMain;
    private Context context;
    /**
     * Request code for the photo intent, checked in onActivityResult.
     */
    private static final int REQUEST_FOTO = 1;
    private WebServiceVelotrack mWebServiceVelotrack;
    private ProgressDialog ringProgressDialog;

    private View mViewFragement;


    /**
     * Handles the gravaInstaller result. mInstaller is written to preferences only on OK, so after
     * an error the edits stay in memory but not in storage; on ERRO, msg.obj must be a String.
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case Constants.MSGPROFILE_GRAVA_INSTALLER_OK:
                    if (ringProgressDialog!=null){
                        ringProgressDialog.dismiss();
                    }
                    mInstaller.gravaPreferencias(context);
                    break;
                case Constants.MSGPROFILE_GRAVA_INSTALLER_ERRO:
                    if (ringProgressDialog!=null){
                        ringProgressDialog.dismiss();
                    }
                    Toaster.toastLong((String)msg.obj);
                    break;
            }
        }
    };
    private OnFragmentInteractionListener mListener;

    /**
     * Creates a new instance of this fragment; the parameters are not used.
     *
     * @return A new instance of fragment FragmentMainProfile.
     */
    public static FragmentMainProfile newInstance(String param1, String param2) {
        return new FragmentMainProfile();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after onCreateView, which sets every field used here. Each start rewrites the widgets
     * from mInstaller, so text typed but not saved is replaced by the values mInstaller last held.
     */
    @Override
    public void onStart() {
        super.onStart();

        edtMobilePhone.setText(mInstaller.getMobile_phone());
        edtName.setText(mInstaller.getName());
        edtEmail.setText(mInstaller.getEmail());
        txtCodigoRegistro.setText(mInstaller.getIdinstaller());
        // Shows the MD5 of the app instance from index 28 onward; for a 32-character digest string
        // that is its last four characters.
        txtSenhaRegistro.setText(ConexaoBluetooth.getMD5(mInstaller.getApp_instance()).substring(28));
        edtEmail.setText(mInstaller.getEmail());

        // A null or empty picture leaves the image view as the layout set it.
        if (mInstaller.getProfile_picture()!=null && !mInstaller.getProfile_picture().equalsIgnoreCase("")){
            byte[] decodedString = Base64.decode(mInstaller.getProfile_picture(), Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not a decodable image, which leaves
            // the view with no bitmap.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imageView.setImageBitmap(decodedByte);
        }
        else {
            Log.d(AppUtil.getTag(),"Sem foto.");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d(AppUtil.getTag(),"Iniciou profile!!!!!");
        // Setup runs once; later calls return the cached view, and mInstaller stays the same
        // object across them.
        if (mViewFragement==null){
            context = getActivity();
            mActivityMain = (ActivityMain) getActivity();
            mViewFragement = inflater.inflate(R.layout.fragment_main_profile,container,false);
            mInstaller=Installer.carregaPreferencias(context);
            mWebServiceVelotrack = WebServiceVelotrack.getInstance(context);
            mWebServiceVelotrack.setProfileHandler(mHandler);
            edtName = mViewFragement.findViewById(R.id.edtName);
            edtMobilePhone = mViewFragement.findViewById(R.id.edtMobilePhone);
            edtEmail = mViewFragement.findViewById(R.id.edtEmail);
            txtCodigoRegistro = mViewFragement.findViewById(R.id.edtCodRegistro);
            txtSenhaRegistro = mViewFragement.findViewById(R.id.edtSenhaRegistro);
            imageView = mViewFragement.findViewById(R.id.imgPhoto);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(AppUtil.getTag(),"Vai tirar a foto");
                    // The result comes back in onActivityResult under REQUEST_FOTO.
                    Intent fotografa = AppUtil.intentFotografa(context,mInstaller.getProfile_picture(),true);
                    startActivityForResult(fotografa, REQUEST_FOTO);
                }
            });
            FloatingActionButton btnCalendar = mViewFragement.findViewById(R.id.btnGravar);
            btnCalendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the three editable fields are copied; the registration code, password
                    // and photo on screen are not read back. mHandler closes the dialog when the
                    // service answers.
                    mInstaller.setEmail(edtEmail.getText().toString());
                    mInstaller.setName(edtName.getText().toString());
                    mInstaller.setMobile_phone(edtMobilePhone.getText().toString());
                    ringProgressDialog = ProgressDialog.show(context, getString(R.string.please_wait), getString(R.string.saving_preferences), true);
                    mActivityMain.getWebServiceVelotrack().gravaInstaller(mInstaller);
                }
            });
        }
        return mViewFragement;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(AppUtil.getTag(),"Voltou intent");
        // Only a successful photo result is used. The image is read from Photo preferences, not
        // from data, then shown at once and saved locally; it reaches gravaInstaller only as part
        // of mInstaller on the next save.
        if (requestCode==REQUEST_FOTO){
            if (resultCode==Activity.RESULT_OK){
                Photo photo = Photo.carregaPreferencias(context);
                Log.d(AppUtil.getTag(),"Votou foto="+photo.getPhoto().length());
                mInstaller.setProfile_picture(photo.getPhoto());
                byte[] decodedString = Base64.decode(mInstaller.getProfile_picture(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                imageView.setImageBitmap(decodedByte);
                mInstaller.gravaPreferencias(context);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared service must not keep this fragment once it is gone.
        if (mWebServiceVelotrack != null) {
            mWebServiceVelotrack.setProfileHandler(null);
        }
    }
}
