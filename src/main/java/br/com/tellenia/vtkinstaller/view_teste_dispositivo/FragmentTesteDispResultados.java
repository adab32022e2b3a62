/*
 * Shows the block, cellphone and GPS test results, reading each status text and colour from the
 * InstallerTest held by ActivityTesteDispositivo, and saves that record when its button is
 * pressed. The labels are filled in onCreateView and refreshed in onStart, so changes made on
 * other pages appear each time this page is shown again. Its handler reacts only to the
 * connection-lost message, closing any dialog and asking the activity to show its connection-lost
 * dialog.
 */
package br.com.tellenia.vtkinstaller.view_teste_dispositivo;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.InstallerTest;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.Constants;

import xdroid.toaster.Toaster;

public class FragmentTesteDispResultados extends Fragment {

    private OnFragmentInteractionListener mListener;
    private ActivityTesteDispositivo mActivityTesteDispositivo;
    private InstallerTest mInstallerTest;
    private TextView edtResultadoBloqueio, edtResultadoCelular, edtResultadoGps;
    private ProgressDialog ringProgressDialog;


    /**
     * Only MSGBT_CONEXAO_CAIU is handled; every other message code falls through the switch and is
     * ignored.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSGBT_CONEXAO_CAIU:
                    Log.d(AppUtil.getTag(), "Passou no conexão caiu MSGBT_CONEXAO_CAIU");
                    // The null check lets dismiss be skipped when no dialog was ever shown on this
                    // page.
                    if (ringProgressDialog != null) ringProgressDialog.dismiss();
                    mActivityTesteDispositivo.setTitle(getString(R.string.title_connected));
                    Toaster.toastLong(R.string.connection_down);
                    mActivityTesteDispositivo.mostraDialogoConexaoCaiu();

                    break;
            }
        }
    };

    /**
     * Lets other code deliver messages to this page's handler.
     */
    public Handler getHandler() {
        return mHandler;
    }


    public FragmentTesteDispResultados() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_teste_disp_resultados, container, false);
        // Assumes the host is ActivityTesteDispositivo; any other host makes this cast throw
        // ClassCastException.
        mActivityTesteDispositivo = ((ActivityTesteDispositivo) getActivity());
        mInstallerTest = mActivityTesteDispositivo.getInstallerTest();

        edtResultadoBloqueio = rootView.findViewById(R.id.edtResultadoTesteBloqueio);
        edtResultadoCelular = rootView.findViewById(R.id.edtResultadoTesteCelular);
        edtResultadoGps = rootView.findViewById(R.id.edtResultadoTesteGps);

        // Each label reads through getInstallerTest() on every call instead of the cached
        // mInstallerTest, so it uses whatever record the activity holds at that moment.
        edtResultadoBloqueio.setText(mActivityTesteDispositivo.getInstallerTest().getBlock_test_status_txt(getContext()));
        edtResultadoCelular.setText(mActivityTesteDispositivo.getInstallerTest().getCellphone_test_status_txt(getContext()));
        edtResultadoGps.setText(mActivityTesteDispositivo.getInstallerTest().getGps_test_status_txt(getContext()));

        edtResultadoBloqueio.setTextColor(mActivityTesteDispositivo.getInstallerTest().getBlock_test_status_color());
        edtResultadoCelular.setTextColor(mActivityTesteDispositivo.getInstallerTest().getCellphone_test_status_color());
        edtResultadoGps.setTextColor(mActivityTesteDispositivo.getInstallerTest().getGps_test_status_color());

        Button btnGravar = rootView.findViewById(R.id.btnGravaResultados);
        btnGravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is delegated to the activity, which persists the same shared record that
                // the other pages edit.
                mActivityTesteDispositivo.gravaTeste();

            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        // Safe to touch the TextViews here because onCreateView, which binds them, runs before
        // onStart.
        super.onStart();
        // Refreshes the texts and colours each time the page becomes visible, since other pages
        // update the record after the view was created.
        edtResultadoBloqueio.setText(mActivityTesteDispositivo.getInstallerTest().getBlock_test_status_txt(getContext()));
        edtResultadoCelular.setText(mActivityTesteDispositivo.getInstallerTest().getCellphone_test_status_txt(getContext()));
        edtResultadoGps.setText(mActivityTesteDispositivo.getInstallerTest().getGps_test_status_txt(getContext()));
        edtResultadoBloqueio.setTextColor(mActivityTesteDispositivo.getInstallerTest().getBlock_test_status_color());
        edtResultadoCelular.setTextColor(mActivityTesteDispositivo.getInstallerTest().getCellphone_test_status_color());
        edtResultadoGps.setTextColor(mActivityTesteDispositivo.getInstallerTest().getGps_test_status_color());
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
