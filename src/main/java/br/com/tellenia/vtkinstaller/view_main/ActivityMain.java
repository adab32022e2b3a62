package br.com.tellenia.vtkinstaller.view_main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.Installer;
import br.com.tellenia.vtkinstaller.model.Response.DataInfo;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.Constants;
import br.com.tellenia.vtkinstaller.util.SharedPreferencesService;
import br.com.tellenia.vtkinstaller.util.WebServiceVelotrack;
import br.com.tellenia.vtkinstaller.view_register.ActivityRegister;

import com.google.android.material.tabs.TabLayout;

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

    private WebServiceVelotrack mWebServiceVelotrack;
    private FragmentMainOrdensInstalacao mFragmentMainOrdensInstalacao;
    private FragmentMainEquipamentos mFragmentMainEquipamentos;
    private FragmentMainProfile mFragmentMainProfile;

    public WebServiceVelotrack getWebServiceVelotrack() {
        return mWebServiceVelotrack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!"C".equals(Installer.carregaPreferencias(this).getStatus())) {
            startActivity(new Intent(this, ActivityRegister.class));
            finish();
            return;
        }

        mWebServiceVelotrack = WebServiceVelotrack.getInstance(getApplicationContext());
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
            Log.e(AppUtil.getTag(), "Sem servidor para os modelos de equipamento", e);
        }

        setContentView(R.layout.activity_main);

        mFragmentMainOrdensInstalacao = new FragmentMainOrdensInstalacao();
        mFragmentMainOrdensInstalacao.setInicial(getIntent().getBooleanExtra("Inicial", false));
        mFragmentMainEquipamentos = new FragmentMainEquipamentos();
        mFragmentMainProfile = new FragmentMainProfile();

        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Adapter das páginas da tela principal
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case Constants.PAGINA_MAIN_ORDENS_INSTALACAO:
                    return mFragmentMainOrdensInstalacao;
                case Constants.PAGINA_MAIN_DISPOSITIVOS:
                    return mFragmentMainEquipamentos;
                default:
                    return mFragmentMainProfile;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case Constants.PAGINA_MAIN_ORDENS_INSTALACAO:
                    return "Ordens";
                case Constants.PAGINA_MAIN_DISPOSITIVOS:
                    return "Equipamentos";
                default:
                    return "Perfil";
            }
        }
    }
}
