/*
 * Device test wizard with five steps: start, block, cellular, GPS and results. Steps are chosen
 * through a toolbar spinner and previous/next buttons, and each step is a fragment placed in the
 * container view. onCreate builds an InstallerTest from the saved test preferences and overwrites
 * its app instance and installer id from the saved Installer. It also takes the order item from
 * the shared Bluetooth connection when there is one, then saves the result. Each spinner selection
 * points the shared ConexaoBluetooth handler at the chosen fragment's handler before swapping it
 * in. tabAtual and testeIniciado together drive which controls are visible, and navigation stays
 * locked until setTesteIniciado(true) is called.
 */
package br.com.tellenia.vtkinstaller.view_teste_dispositivo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ThemedSpinnerAdapter;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.Installer;
import br.com.tellenia.vtkinstaller.model.InstallerTest;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;
import br.com.tellenia.vtkinstaller.util.WebServiceVelotrack;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ActivityTesteDispositivo extends AppCompatActivity  {
    /**
     * Step fragments are created once in onCreate and reused on every selection, so each keeps its
     * fields across switches.
     */
    FragmentTesteDispInicio mFragmentTesteDispInicio;
    FragmentTesteDispBloqueio mFragmentTesteDispBloqueio;
    FragmentTesteDispCelular mFragmentTesteDispCelular;
    FragmentTesteDispGps mFragmentTesteDispGps;
    FragmentTesteDispIgnicao mFragmentTesteDispIgnicao;
    FragmentTesteDispResultados mFragmentTesteDispResultados;
    private InstallerTest mInstallerTest;
    private FloatingActionButton mFabAnterior,mFabProximo,mFabHelp;
    private Spinner spinner;
    /**
     * Current step index, from 0 to MAX_PASSOS_TESTE, kept equal to the spinner position by the
     * selection listener.
     */
    private int tabAtual=0;
    /**
     * Index of the last step: five spinner entries, positions 0 through 4.
     */
    private static final int MAX_PASSOS_TESTE=4;
    private ProgressDialog ringProgressDialog;
    private WebServiceVelotrack mWebServiceVelotrack;
    /**
     * Until set true from outside, the spinner is disabled and the previous, next and help buttons
     * are hidden, so only the start step is reachable.
     */
    private boolean testeIniciado = false;

    private ConexaoBluetooth mConexaoBluetooth;

    private Context context;

    public InstallerTest getInstallerTest() {
        return mInstallerTest;
    }

    public FloatingActionButton getFabProximo() {
        return mFabProximo;
    }

    public FloatingActionButton getFabAnterior() {
        return mFabAnterior;
    }


    public ConexaoBluetooth getConexaoBluetooth() {
        return mConexaoBluetooth;
    }

    public boolean getTesteIniciado(){
        return testeIniciado;
    }

    /**
     * Applies the stored field this.tabAtual to the spinner; the argument shadows that field but
     * is not used.
     */
    public void setaTabAtual(int tabAtual) {
        spinner.setSelection(this.tabAtual);
    }

    public void setTesteIniciado(boolean testeIniciado) {
        this.testeIniciado = testeIniciado;
    }

    public WebServiceVelotrack getWebServiceVelotrack(){
        return mWebServiceVelotrack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teste_dispositivo);
        context=this;
        mFragmentTesteDispInicio = new FragmentTesteDispInicio();
        mFragmentTesteDispIgnicao = new FragmentTesteDispIgnicao();
        mFragmentTesteDispBloqueio = new FragmentTesteDispBloqueio();
        mFragmentTesteDispCelular = new FragmentTesteDispCelular();
        mFragmentTesteDispGps = new FragmentTesteDispGps();
        mFragmentTesteDispResultados = new FragmentTesteDispResultados();
       // initInstance runs before getInstance fetches the shared connection used by every step.
       ConexaoBluetooth.initInstance();

        mConexaoBluetooth = ConexaoBluetooth.getInstance();

       mInstallerTest = new InstallerTest();
       // The saved test is loaded first so the identity fields set below overwrite the stored
       // ones, then everything is saved again.
       mInstallerTest.carregaTesteDevicePreferencias(context);

        Installer installer = Installer.carregaPreferencias(context);
        mInstallerTest.setApp_instance(installer.getApp_instance());
        mInstallerTest.setIdinstaller(installer.getIdinstaller());

        // With no order item on the connection, the order item id keeps whatever value was loaded
        // from preferences.
        if (mConexaoBluetooth.getInstallerOrderItem()!=null)
            mInstallerTest.setIdinstallerorderitem(mConexaoBluetooth.getInstallerOrderItem().getIdinstallerorderitem());

        mInstallerTest.gravaTesteDevicePreferencias(this);


        Toolbar mToolbarTesteDisp = findViewById(R.id.toolbar);

        setSupportActionBar(mToolbarTesteDisp);

        //para retirar o titulo da barra superior
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mWebServiceVelotrack = WebServiceVelotrack.getInstance(context);


        spinner = findViewById(R.id.spinner);
        // Label order must match the positions handled in the selection listener: 0 start, 1
        // block, 2 cellular, 3 GPS, 4 results.
        spinner.setAdapter(
                new MyAdapter(
                        mToolbarTesteDisp.getContext(),
                        new String[]{
                                "1. Inicio Teste",
                                "2. Teste Bloqueio",
                                "3. Teste Celular",
                                "4. Teste GPS",
                                "5. Resultados do teste",
                        }));

        mFabAnterior = findViewById(R.id.fabAnterior);
        mFabProximo = findViewById(R.id.fabProximo);
        mFabHelp = findViewById(R.id.fabHelp);
        mFabAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back stops at step 0.
                if (tabAtual>0) {
                    tabAtual--;
                    spinner.setSelection(tabAtual);
                }

                verificaVisibilidadeBotoes();
            }
        });

        mFabProximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Going forward needs a started test and stops at step 4. For example, from step 3
                // it moves to 4, and the next button is then hidden.
                if (tabAtual < MAX_PASSOS_TESTE && testeIniciado) {
                    tabAtual++;
                    Log.d(AppUtil.getTag(), "tabatual=" + tabAtual);
                    // Changing the selection lets the spinner listener swap in the fragment and
                    // set the handler.
                    spinner.setSelection(tabAtual);

                }
                verificaVisibilidadeBotoes();
            }
        });

        mFabHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help topics for the test steps are offset by 8, so step 2 (cellular) opens topic
                // 10.
                AppUtil.chamaHelp(context,tabAtual+8);
            }
        });



        verificaVisibilidadeBotoes();

        // The selection is set before the listener is attached; the spinner reports it after
        // layout, which loads the start fragment.
        spinner.setSelection(tabAtual);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The Bluetooth handler is switched before the fragment swap so incoming messages
                // go to the step now shown.
                if (position==0){
                    mConexaoBluetooth.setHandler(mFragmentTesteDispInicio.getHandler());
                    getSupportFragmentManager().
                            beginTransaction().
                            replace(R.id.container, mFragmentTesteDispInicio).commit();
                }else if (position==1){
                    mConexaoBluetooth.setHandler(mFragmentTesteDispBloqueio.getHandler());
                    getSupportFragmentManager().
                            beginTransaction().
                            replace(R.id.container, mFragmentTesteDispBloqueio).commit();
                }else if (position==2){
                    mConexaoBluetooth.setHandler(mFragmentTesteDispCelular.getHandler());
                    getSupportFragmentManager().
                            beginTransaction().
                            replace(R.id.container, mFragmentTesteDispCelular).commit();
                }else if (position==3){
                    mConexaoBluetooth.setHandler(mFragmentTesteDispGps.getHandler());
                    getSupportFragmentManager().
                            beginTransaction().
                            replace(R.id.container, mFragmentTesteDispGps).commit();
                }
                else if (position==4){
                    mConexaoBluetooth.setHandler(mFragmentTesteDispResultados.getHandler());
                    getSupportFragmentManager().
                            beginTransaction().
                            replace(R.id.container, mFragmentTesteDispResultados).commit();
                }
                // Syncs tabAtual when the user picks a step from the dropdown rather than the
                // buttons.
                tabAtual=position;
                verificaVisibilidadeBotoes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Example: with a started test at step 4, previous is visible and next is hidden. With the
     * test not started, previous, next and help are hidden and the spinner is disabled whatever
     * the step.
     */
    public void verificaVisibilidadeBotoes(){

        if (tabAtual==0 || !testeIniciado)
            mFabAnterior.setVisibility(View.INVISIBLE);
        else
            mFabAnterior.setVisibility(View.VISIBLE);

        if (tabAtual==MAX_PASSOS_TESTE || !testeIniciado)
            mFabProximo.setVisibility(View.INVISIBLE);
        else
            mFabProximo.setVisibility(View.VISIBLE);

        if (!testeIniciado) {
            spinner.setEnabled(false);
            mFabHelp.setVisibility(View.INVISIBLE);
        }
        else {
            spinner.setEnabled(true);
            mFabHelp.setVisibility(View.VISIBLE);
        }

    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Spinner adapter whose dropdown rows are inflated through the themed helper, so the dropdown
     * follows the toolbar's theme.
     */
    private static class MyAdapter extends ArrayAdapter<String> implements ThemedSpinnerAdapter {
        private final ThemedSpinnerAdapter.Helper mDropDownHelper;

        public MyAdapter(Context context, String[] objects) {
            super(context, android.R.layout.simple_list_item_1, objects);
            mDropDownHelper = new ThemedSpinnerAdapter.Helper(context);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;

            // A recycled row is reused; otherwise a new one is inflated with the themed inflater.
            if (convertView == null) {
                // Inflate the drop down using the helper's LayoutInflater
                LayoutInflater inflater = mDropDownHelper.getDropDownViewInflater();
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            } else {
                view = convertView;
            }

            TextView textView = view.findViewById(android.R.id.text1);
            textView.setText(getItem(position));

            return view;
        }

        @Override
        public Resources.Theme getDropDownViewTheme() {
            return mDropDownHelper.getDropDownViewTheme();
        }

        @Override
        public void setDropDownViewTheme(Resources.Theme theme) {
            mDropDownHelper.setDropDownViewTheme(theme);
        }
    }



    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";


        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_help_generico, container, false);
            TextView textView = rootView.findViewById(R.id.section_label);
            // Reads the section number put in by newInstance; a fragment created otherwise has no
            // arguments here.
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }

    /**
     * Shows a non-cancelable error dialog whose OK button ends this activity with result code 99,
     * letting the caller see that the connection dropped.
     */
    public void mostraDialogoConexaoCaiu(){
        final ProgressDialog ro = new ProgressDialog(context,
                R.style.MyAlertDialogStyleError);

        ro.setMessage(getString(R.string.connection_down_test));
        ro.setTitle(getString(R.string.connection_error));
        ro.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent returnIntent = new Intent();
                setResult(99,returnIntent);
                finish();
            }

        });

        // Not cancelable, so Back or an outside tap cannot dismiss it; OK is the only way out.
        ro.setCancelable(false);
        ro.show();

        // Kept in the activity's progress dialog field.
        ringProgressDialog = ro;
    }



    /**
     * Grava o Object Installertest na nuvem
     **/
    public void gravaTeste() {
        // The local copy is saved after the upload call returns, so the preferences hold the same
        // test data that was sent.
        mWebServiceVelotrack.updateTeste(mInstallerTest);
        mInstallerTest.gravaTesteDevicePreferencias(this);

    }
}
