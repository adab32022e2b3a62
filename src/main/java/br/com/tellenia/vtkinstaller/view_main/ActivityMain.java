/*
 * Sends an installer whose stored status is anything but "C" to registration and closes at once;
 * otherwise it sets up the confirmed installer's main screen. The web service singleton starts its
 * order-saving thread only on the first confirmed opening in the process, because the static flag
 * lives as long as the class. A device-model request is then fired, and its answer is stored in
 * shared preferences whenever the callback runs. The three pages are shown only after that request
 * has been issued.
 */
package br.com.tellenia.vtkinstaller.view_main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.Installer;
import br.com.tellenia.vtkinstaller.model.Response.DataInfo;
import br.com.tellenia.vtkinstaller.util.AdapterPaginas;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.SharedPreferencesService;
import br.com.tellenia.vtkinstaller.util.WebServiceVelotrack;
import br.com.tellenia.vtkinstaller.view_register.ActivityRegister;

import java.net.UnknownHostException;

/**
 * Launcher. An installer not yet confirmed ("C") goes to the registration; a confirmed one gets
 * the orders, devices and profile pages.
 */
public class ActivityMain extends AppCompatActivity {

    /**
     * The queue sender runs once per process, whatever the number of times this screen opens.
     */
    private static boolean threadGravacaoIniciada = false;

    /**
     * Stays null when onCreate sends the user to registration, so the getter returns null in that
     * case.
     */
    private WebServiceVelotrack mWebServiceVelotrack;

    public WebServiceVelotrack getWebServiceVelotrack() {
        return mWebServiceVelotrack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Comparing from the literal side means a null status does not throw; null falls into the
        // registration branch like any other value.
        if (!"C".equals(Installer.carregaPreferencias(this).getStatus())) {
            startActivity(new Intent(this, ActivityRegister.class));
            finish();
            // Returning here skips the layout, the network calls and the queue thread for an
            // unconfirmed installer.
            return;
        }

        mWebServiceVelotrack = WebServiceVelotrack.getInstance(getApplicationContext());
        // onCreate runs on the main thread, so this check-and-set does not race between screens.
        if (!threadGravacaoIniciada) {
            threadGravacaoIniciada = true;
            mWebServiceVelotrack.iniciaThreadGravaOrders();
        }
        try {
            mWebServiceVelotrack.getInfo(new WebServiceVelotrack.InfoCallback() {
                @Override
                public void receiveCommands(DataInfo dataInfo) {
                    SharedPreferencesService.saveInfo(dataInfo, ActivityMain.this);
                }
            });
        } catch (UnknownHostException e) {
            // The screen is still built when the server host cannot be resolved; only the stored
            // model info stays as it was.
            Log.e(AppUtil.getTag(), "Sem servidor para os modelos de equipamento", e);
        }

        setContentView(R.layout.activity_main);

        FragmentMainOrdensInstalacao ordens = new FragmentMainOrdensInstalacao();
        // A missing "Inicial" extra counts as false.
        ordens.setInicial(getIntent().getBooleanExtra("Inicial", false));
        // In the order of Constants.PAGINA_MAIN_*
        AdapterPaginas.mostra(this,
                new Fragment[]{ordens, new FragmentMainEquipamentos(), new FragmentMainProfile()},
                new String[]{"Ordens", "Equipamentos", "Perfil"});
    }
}
