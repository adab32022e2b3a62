/*
 * Registration form fragment. On creation it fills the country field from the saved Installer
 * preferences. If no country code is saved, it uses the device locale's country and saves that
 * code. Tapping the country field swaps the Container1 view to FragmentPais on the back stack, and
 * onResume re-reads the preferences so a code saved while away shows on return. The register
 * button reloads the preferences, requires an app instance and a country code, and saves the typed
 * fields with the area code. It then shows a progress dialog held by ActivityRegister and calls
 * the web service's register.
 */
package br.com.tellenia.vtkinstaller.view_register;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.Installer;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.UtlPais;

import java.net.UnknownHostException;
import java.util.Locale;

import xdroid.toaster.Toaster;

public class FragmentRegister extends Fragment {
    /**
     * Host activity cast in onCreateView; the click handlers reach registration and the web
     * service through it.
     */
    ActivityRegister activityRegister;
    private EditText edtMobilePhone, edtName, edtEmail, edtPais;
    private Button btnRegistra;

    public EditText getEdtPais() {
        return edtPais;
    }

    public FragmentRegister() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        // The cast requires this fragment to be hosted by an ActivityRegister; any other host
        // throws ClassCastException here.
        activityRegister = (ActivityRegister) getActivity();
        btnRegistra = v.findViewById(R.id.btnRegistra);
        edtMobilePhone = v.findViewById(R.id.edtMobilePhone);
        edtName = v.findViewById(R.id.edtName);
        edtEmail = v.findViewById(R.id.edtEmail);
        edtPais = v.findViewById(R.id.edtPais);

        int ind;
        Installer installer = Installer.carregaPreferencias(getContext());
        Log.d(AppUtil.getTag(), "criando fragreg countrycod="+installer.getCountry_code());

        // With no saved code, the locale's country is looked up in the country list. A negative
        // index means no match, so nothing is saved and the field stays empty.
        if (installer.getCountry_code()==null) {
            ind = UtlPais.getInstance().getIndCodigoPais(Locale.getDefault().getCountry());
            Log.d(AppUtil.getTag(), "Code nulo Countrycode locale="+Locale.getDefault().getCountry()+" ind = "+ind);

            if (ind>=0){
                installer.setCountry_code(UtlPais.getInstance().getCountryCodes()[ind]);
                installer.gravaPreferencias(getContext());
                edtPais.setText(UtlPais.getInstance().getPais(ind));
            }
        }else{
            // A saved code is mapped back to its list index so the country name, not the code, is
            // shown.
            ind = UtlPais.getInstance().getIndCodigoPais(installer.getCountry_code());
            Log.d(AppUtil.getTag(), "Code nao nulo Countrycode="+installer.getCountry_code() +"  ind="+ind);
            edtPais.setText(UtlPais.getInstance().getPais(ind));
           }
        edtPais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentPais fragmentPais = new FragmentPais();
                // Create new fragment and transaction
                Fragment newFragment = fragmentPais;
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack so the user can navigate back
                transaction.replace(R.id.Container1, newFragment);
                // Adding to the back stack lets Back return to this form after the country list.
                transaction.addToBackStack("search");

                transaction.commit();

            }
        });

        btnRegistra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Preferences are reloaded on each click because the country screen or
                // registration may have changed them since the view was built.
                Installer installer = Installer.carregaPreferencias(getContext());
                // Registration cannot proceed without an app instance, so registration with GCM is
                // started again and the user is told to retry; this click does nothing more.
                if (installer.getApp_instance()==null || installer.getApp_instance().isEmpty()){
                    activityRegister.registraGCM();
                    Toaster.toastLong(R.string.server_connecting_problem);
                    return;
                }
                // Without a country there is no area code, so the country list is opened for the
                // user to pick one.
                if (installer.getCountry_code() == null) {
                    edtPais.performClick();
                    return;
                }
                try{

                    Log.d(AppUtil.getTag(), "Vai registrar!!!!!!!!!!");
                    Log.d(AppUtil.getTag(),"Appinst="+installer.getApp_instance());

                    installer.setMobile_phone(edtMobilePhone.getText().toString());
                    installer.setName(edtName.getText().toString());
                    installer.setEmail(edtEmail.getText().toString());
                    // The area code sits at the same index in its array as the country code does
                    // in the code array, so one index lookup serves both.
                    installer.setCountry_area_code(UtlPais.getInstance().
                            getCountryAreaCodes()[UtlPais.getInstance().
                            getIndCodigoPais(installer.getCountry_code())]);

                    // The typed fields are saved before the network call, so they persist even if
                    // the register call fails.
                    installer.gravaPreferencias(getContext());

                    // The dialog is handed to the activity to hold; this fragment never dismisses
                    // it.
                    activityRegister.setRingProgressDialog( android.app.ProgressDialog.show(activityRegister.getContext(),
                            getString(R.string.please_wait),
                            getString(R.string.connecting), true));

                    // The arguments repeat the values just saved: phone, name, email, country
                    // code, area code and app instance.
                    activityRegister.getWebServiceVelotrack().register("" + edtMobilePhone.getText().toString(),
                            "" + edtName.getText().toString(),
                            "" + edtEmail.getText().toString(), installer.getCountry_code(),
                            UtlPais.getInstance().getCountryAreaCodes()[UtlPais.getInstance().getIndCodigoPais(
                                    installer.getCountry_code())], installer.getApp_instance());
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }});
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on return from the country list, picking up a code saved there and replacing the
        // field's text with that country's name.
        Installer installer = Installer.carregaPreferencias(getContext());
        if (installer.getCountry_code()!=null) {
            Log.d(AppUtil.getTag(), "codigo do installer no frag reg nao eh nulo = " + installer.getCountry_code());
            edtPais.setText(UtlPais.getInstance().getPais(UtlPais.getInstance().getIndCodigoPais(installer.getCountry_code())));
        }
    }
}
