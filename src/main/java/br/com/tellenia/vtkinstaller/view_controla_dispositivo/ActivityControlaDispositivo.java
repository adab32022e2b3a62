/*
 * Activity that drives one device over Bluetooth through five pager tabs (tools, commands,
 * parameters, ports, details/logs). Every Bluetooth event comes back through the single
 * `mHandler`, which opens and closes the shared progress dialog, retries failed connections and
 * parses text replies of the form "OK/PARAM/<id>/<value>" or "OK/PORTA/<id>/<value>" into the
 * `ParametrosRAS` and `PortasRAS` models and the `Globais` singleton. Reading many values is done
 * by the worker threads `ObtemParametrosThread` and `ObtemPortasThread`. They send one read
 * request per item, wait briefly for the handler to mark it read, and then post a refresh message
 * back to the handler.
 */
package br.com.tellenia.vtkinstaller.view_controla_dispositivo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.ComandoRAS;
import br.com.tellenia.vtkinstaller.model.ComandosRAS;
import br.com.tellenia.vtkinstaller.model.InstallerOrderItem;
import br.com.tellenia.vtkinstaller.model.ParametroRAS;
import br.com.tellenia.vtkinstaller.model.ParametrosRAS;
import br.com.tellenia.vtkinstaller.model.PortasRAS;
import br.com.tellenia.vtkinstaller.model.Response.DataInfo;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;
import br.com.tellenia.vtkinstaller.util.Constants;
import br.com.tellenia.vtkinstaller.util.Globais;
import br.com.tellenia.vtkinstaller.util.SharedPreferencesService;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import xdroid.toaster.Toaster;

/**
 * Classe que constroi o ActivityControlaDispositivo
 */

public class ActivityControlaDispositivo extends AppCompatActivity {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private FragmentControlaDispositivoComandos mFragmentControlaDispositivoComandos;
    private FragmentControlaDispositivoParametros mFragmentControlaDispositivoParametros;
    private FragmentControlaDispositivoDetalhes mFragmentControlaDispositivoDetalhes;
    private FragmentControlaDispositivoPortas mFragmentControlaDispositivoPortas;
    private FragmentControlaDispositivoTools mFragmentControlaDispositivoTools;

    /**
     * The ports adapter is built in onCreate but can be replaced through setPortasAdapter;
     * whichever instance is held last is the one notified on MSGBT_REFRESH_LISTA_PORTAS.
     */
    private AdapterListaComandos mComandosAdapter;
    private AdapterListaParametros mParametrosAdapter;
    private AdapterListaPortas mPortasAdapter;


    private ConexaoBluetooth mConexaoBluetooth;
    private ViewPager mViewPager;
    /**
     * Stays null when the stored DataInfo has no parameter list for the connected device version,
     * so the reply parser checks it before writing values.
     */
    private ParametrosRAS mParametrosRAS;
    private PortasRAS mPortasRAS;
    private ComandosRAS mComandosRAS;
    private Context context;
    /**
     * Retry budget for reconnecting. conectaBluetooth sets it to 3, and each non-password
     * connection error spends one until it reaches 0.
     */
    private int mQtdeTentativas = 0;
    /**
     * One dialog field shared by several handler cases: each "start" case replaces it with a new
     * dialog, and the refresh, connection-ok, connection-lost and error cases dismiss whichever
     * one is current.
     */
    private ProgressDialog ringProgressDialog;
    /**
     * Root of the tools fragment's controls, looked up again each time it is enabled or disabled,
     * because the fragment's view is only read when a connection event arrives.
     */
    private ViewGroup layout1;
    /**
     * Last page index reported by the pager listener; 0 until the user changes tab.
     */
    private int mTabAtiva = 0;
    private InstallerOrderItem installerOrderItem;
    private FloatingActionButton fab;

    public int getTabAtiva() {
        return mTabAtiva;
    }

    public InstallerOrderItem getInstallerOrderItem() {
        return installerOrderItem;
    }

    /**
     * Gives the connection a fresh budget of 3 retries and re-registers this activity's handler so
     * connection events are delivered here, then connects only if the adapter is enabled. Worked
     * count: the first attempt plus one retry per MSGBT_TERMINA_CONEXAO_ERRO (budget 3→2→1→0)
     * makes at most four attempts before the connection-error toast is shown.
     */
    private void conectaBluetooth() {
        if (!ConexaoBluetooth.getBluetoothAdapter().isEnabled()) {
            Log.d(AppUtil.getTag(), getString(R.string.bluetooth_wont_start));
            Toaster.toastLong(getString(R.string.bluetooth_wont_start));
        }
        mQtdeTentativas = 3;
        ConexaoBluetooth.setHandler(mHandler);

        if (!ConexaoBluetooth.getBluetoothAdapter().isEnabled()) {
            Log.d(AppUtil.getTag(), getString(R.string.bluetooth_wont_start));
            Toaster.toastLong(getString(R.string.bluetooth_wont_start));
        } else
            mConexaoBluetooth.conectaDispositivo();
    }

    public void setPortasAdapter(AdapterListaPortas portasAdapter) {
        mPortasAdapter = portasAdapter;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The four status values are reset to -1 so they read as unknown until the matching device
        // replies (params 60, 50, 97 and port 8) overwrite them in the handler.
        Globais g = Globais.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controla_dispositivo);

        context = this;

        g.setBlocked(-1);
        g.setQtSat(-1);
        g.setServerConnected(-1);
        g.setIgnition(-1);

        // initInstance must run before getInstance so the title and the handler registration work
        // on the current connection object.
        ConexaoBluetooth.initInstance();
        mConexaoBluetooth = ConexaoBluetooth.getInstance();
        setTitle("Disp:" + mConexaoBluetooth.getHostName());
        ConexaoBluetooth.setHandler(mHandler);

        // Runs off the main thread because of the 2-second sleep. It asks for parameters 69 and
        // 49, which the reply parser stores as the device code and the version, and both also
        // update the title.
        Thread wakeup = new Thread(new Runnable() {
            @Override
            public void run() {
                mConexaoBluetooth.enviaMensagemBT("AT+CRWP=9,53,69");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mConexaoBluetooth.enviaMensagemBT("AT+CRWP=9,53,49");
            }
        });
        wakeup.start();

        // The order item is read from the launching intent; when the intent has no such extra it
        // is null and getInstallerOrderItem returns null.
        installerOrderItem = (InstallerOrderItem) getIntent().getSerializableExtra("InstallerOrderItem");

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Pages 2 and 3 load their data lazily, only the first time they are selected and only
        // while the fragment still reports it has not loaded; the worker threads set that flag
        // when they start.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 2 && !mFragmentControlaDispositivoParametros.getCarregou()) {
                    mFragmentControlaDispositivoParametros.refreshParameters();
                }
                if (position == 3 && !mFragmentControlaDispositivoPortas.getCarregou()) {
                    mFragmentControlaDispositivoPortas.carrega();
                }

                mTabAtiva = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // The floating button is hidden at start and only shown when the connection drops; tapping
        // it runs conectaBluetooth to reconnect.
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conectaBluetooth();
            }
        });

        fab.setVisibility(View.INVISIBLE);

        // The pager adapter returns these fields from getItem, so every fragment must be assigned
        // here in onCreate before the pager first asks for its pages.
        mFragmentControlaDispositivoParametros = new FragmentControlaDispositivoParametros();
        mFragmentControlaDispositivoComandos = new FragmentControlaDispositivoComandos();

        DataInfo dataInfo = SharedPreferencesService.getInfo(this);
        String versaoDispositivo = ConexaoBluetooth.getVersaoDispositivo();

        // Parameter and command lists depend on the connected device version; the cast to
        // ArrayList requires that getParams returns an ArrayList.
        List<ParametroRAS> parametroRASES = dataInfo.getParams(versaoDispositivo);
        if (parametroRASES != null) {
            mParametrosRAS = new ParametrosRAS((ArrayList<ParametroRAS>) parametroRASES);
            mFragmentControlaDispositivoParametros.setParams(parametroRASES);
        }

        List<ComandoRAS> comandoRASES = dataInfo.getCommands(versaoDispositivo);
        if (comandoRASES != null) {
            mFragmentControlaDispositivoComandos.setCommands(comandoRASES);
            mFragmentControlaDispositivoComandos.setContext(context);
        }

        mFragmentControlaDispositivoDetalhes = new FragmentControlaDispositivoDetalhes();
        // The port model is built from the device version alone and shared with both the ports
        // fragment and the adapter, so values written by the reply parser show up in both.
        mPortasRAS = new PortasRAS(ConexaoBluetooth.getVersaoDispositivo());

        mFragmentControlaDispositivoPortas = new FragmentControlaDispositivoPortas();
        mFragmentControlaDispositivoPortas.setPortasRAS(mPortasRAS);
        mPortasAdapter = new AdapterListaPortas(this, mPortasRAS);

        mFragmentControlaDispositivoTools = new FragmentControlaDispositivoTools();

        // With a limit of 5 and only five pages, every fragment stays alive, which lets the
        // handler reach the tools fragment's view even when another tab is showing.
        mViewPager.setOffscreenPageLimit(5);
    }

    @Override
    protected void onResume() {
        // The connection holds one static handler, so it is registered again on every resume to
        // make sure replies reach this activity after it comes back to the front.
        super.onResume();
        if (mHandler != null) {
            if (mConexaoBluetooth != null) {
                ConexaoBluetooth.setHandler(mHandler);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_controla_dispositivo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from a list row whose tag must hold a ParametroRAS. The id travels as a String in
     * msg.obj and is parsed back to int by the MSGBT_RECARREGA_VALOR_PARAMETRO case, which starts
     * a single-parameter read.
     */
    public void clickRefreshParametro(View v) {
        ParametroRAS parametroRAS = (ParametroRAS) v.getTag();
        Log.d(AppUtil.getTag(), "Passou no refresh idcomando=" + parametroRAS.getId());
        Message msg = new Message();
        msg.what = Constants.MSGBT_RECARREGA_VALOR_PARAMETRO;
        msg.obj = parametroRAS.getId() + "";
        mHandler.sendMessage(msg);
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Created during activity construction, so it is bound to the main thread's looper; worker
     * threads and the Bluetooth connection post here, and all UI changes happen in these cases.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reads one parameter: the thread with a specific id sends a single request and
                // then posts MSGBT_REFRESH_LISTA_PARAMETROS, which closes this dialog.
                case Constants.MSGBT_RECARREGA_VALOR_PARAMETRO: {
                    String strParametroID = (String) msg.obj;
                    Log.d(AppUtil.getTag(), "recarrega param=" + strParametroID);
                    ObtemParametrosThread obtemParametrosThread = new ObtemParametrosThread(Integer.parseInt(strParametroID));
                    ringProgressDialog = ProgressDialog.show(context, getString(R.string.please_wait), "Obtendo parametros...", true);
                    obtemParametrosThread.start();
                    break;
                }

                // On a dropped connection the tools controls are disabled and the reconnect button
                // is shown; they return to normal in MSGBT_TERMINA_CONEXAO_OK.
                case Constants.MSGBT_CONEXAO_CAIU:
                    Log.d(AppUtil.getTag(), "Passou no conex\u00e3o caiu MSGBT_CONEXAO_CAIU");
                    if (ringProgressDialog != null)
                        ringProgressDialog.dismiss();
                    setTitle(getString(R.string.title_connected));
                    Toaster.toastLong(getString(R.string.connection_down));
                    fab.setVisibility(View.VISIBLE);
                    layout1 = mFragmentControlaDispositivoTools.getViewFragement().findViewById(R.id.layout1);
                    AppUtil.habilitaComponentes(layout1, false);
                    break;

                case Constants.MSGBT_LEITURA_BT:
                    String strTemp = (String) msg.obj;
                    int indiceParametro;
                    int indicePorta;
                    // Starts true; every recognised reply sets it false, and only a reply that
                    // stays unrecognised is shown to the user as "Ret=<text>".
                    boolean mostrouToast = true;

                    Log.d(AppUtil.getTag(), " leu str bt = " + strTemp);

                    // Replies of 10 characters or fewer skip all parsing, so for example
                    // "OK/PARAM/1" reaches the toast check unparsed.
                    if (strTemp.length() > 10) {
                        if (strTemp.substring(0, 9).equals("OK/PARAM/")) {

                            // IMEI reply: the 15 characters after "OK/PARAM/69/" (indexes 12 to
                            // 26) become the device code, which is why at least 27 characters are
                            // required.
                            if (strTemp.length() >= 27 && strTemp.substring(0, 12).equals("OK/PARAM/69/")) {
                                Globais g = Globais.getInstance();
                                String imei = strTemp.substring(12, 27);
                                g.setDevice_code(imei);
                                Log.d(AppUtil.getTag(), "Pegou imei=" + g.getDevice_code());
                                setTitle("Disp:" + g.getDevice_code());
                                mostrouToast = false;
                            } else {
                                mostrouToast = true;
                            }

                            // Version reply: the 11 characters at indexes 12 to 22 are stored as
                            // the device version.
                            if (strTemp.length() >= 23 && strTemp.substring(0, 12).equals("OK/PARAM/49/")) {
                                Globais g = Globais.getInstance();
                                String versao = strTemp.substring(12, 23);
                                g.setDevice_version(versao);
                                Log.d(AppUtil.getTag(), "Pegou versao=" + g.getDevice_version());
                                setTitle("Disp:" + g.getDevice_version());
                                mostrouToast = false;
                            }

                            // Special parameters 97, 60, 50 and 54 also update the global status;
                            // a value that is not a number is logged and the previous global value
                            // is kept.
                            if (strTemp.length() >= 13 && strTemp.substring(0, 12).equals("OK/PARAM/97/")) {
                                Log.d(AppUtil.getTag(), "Achou ignicao");
                                Globais g = Globais.getInstance();
                                try {
                                    int ignition = Integer.parseInt(strTemp.substring(12));
                                    g.setIgnition(ignition);
                                    Log.d(AppUtil.getTag(), "Achou ignicao = " + g.getIgnition());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                mostrouToast = false;
                            }

                            if (strTemp.length() >= 13 && strTemp.substring(0, 12).equals("OK/PARAM/60/")) {
                                Globais g = Globais.getInstance();
                                try {
                                    int serverConnected = Integer.parseInt(strTemp.substring(12));
                                    g.setServerConnected(serverConnected);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                mostrouToast = false;
                            }
                            if (strTemp.length() >= 13 && strTemp.substring(0, 12).equals("OK/PARAM/50/")) {
                                Globais g = Globais.getInstance();
                                try {
                                    int qtsat = Integer.parseInt(strTemp.substring(12));
                                    g.setQtSat(qtsat);
                                    Log.d(AppUtil.getTag(), "Achou qtsat = " + g.getQtSat());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                mostrouToast = false;
                            }
                            if (strTemp.length() >= 13 && strTemp.substring(0, 12).equals("OK/PARAM/54/")) {
                                Globais g = Globais.getInstance();
                                try {
                                    g.setGPRMC(strTemp.substring(12));
                                    Log.d(AppUtil.getTag(), "Achou gprmc1 = " + g.getGPRMC());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                mostrouToast = false;
                            }


                            // Generic parse for any parameter reply. Trace for "OK/PARAM/50/7":
                            // the scan from index 9 finds '/' at 11, id = 50, value = "7", so the
                            // model gets setValorPeloId(50, "7") in addition to setQtSat(7) above.
                            int limite = strTemp.length();
                            indiceParametro = -1;
                            int parameterID = -1;
                            for (int i = 9; i < limite; i++) {
                                if (strTemp.substring(i, i + 1).equals("/")) {
                                    indiceParametro = i;
                                    parameterID = Integer.parseInt(strTemp.substring(9, indiceParametro)); // pega o id do parametro
                                    break;
                                }

                            }

                            if (parameterID >= 0) {
                                Log.d(AppUtil.getTag(), "vai procurar = " + strTemp + " pelo id=" + parameterID);
                                String readedValue = strTemp.substring(indiceParametro + 1); // pega o valor do parametro
                                // The polling threads stop waiting early only once the model
                                // reports the item as read, so this update is what shortens their
                                // 500 ms wait.
                                if (mParametrosRAS != null)
                                    mParametrosRAS.setValorPeloId(parameterID, readedValue);
                                mostrouToast = false;
                            } else {
                                Log.d(AppUtil.getTag(), "nao achou o id no parametro!!!");
                            }
                        } else {
                            mostrouToast = true;
                        }
                        // Checked independently of the parameter branch; a parameter reply can
                        // never start with this prefix, so at most one of the two branches does
                        // work.
                        if (strTemp.substring(0, 9).equals("OK/PORTA/")) {
                            int limite = strTemp.length();
                            indicePorta = -1;
                            int indicePortaPeloId = -1;
                            // Same id/value split as for parameters. Example: "OK/PORTA/8/1" gives
                            // id 8 and value "1".
                            for (int i = 9; i < limite; i++) {
                                if (strTemp.substring(i, i + 1).equals("/")) {
                                    indicePorta = i;
                                    indicePortaPeloId = Integer.parseInt(strTemp.substring(9, indicePorta)); // pega o id da porta
                                    break;
                                }

                            }

                            if (indicePortaPeloId >= 0) {
                                String valorDaPorta = strTemp.substring(indicePorta + 1); // pega o valor da porta
                                mPortasRAS.setValorPeloId(indicePortaPeloId, valorDaPorta);
                                mostrouToast = false;
                            } else {
                                Log.d(AppUtil.getTag(), "nao achou o id na porta!!!");
                            }

                            // Port 8 also feeds the global blocked state. The prefix includes the
                            // trailing '/' so that ids such as 80 do not match. For
                            // "OK/PORTA/8/1", substring(11) is "1" and blocked becomes 1.
                            if (strTemp.length() >= 12 && strTemp.substring(0, 11).equals("OK/PORTA/8/")) {
                                Globais g = Globais.getInstance();
                                Log.d(AppUtil.getTag(), "Achou porta 8" + strTemp);
                                try {
                                    int blocked = Integer.parseInt(strTemp.substring(11));
                                    g.setBlocked(blocked);
                                    Log.d(AppUtil.getTag(), "Achou bloq = " + g.getBlocked());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                mostrouToast = false;
                            }
                        }
                    }

                    // respostas "+RET:" nao geram toast
                    if (mostrouToast && !(strTemp.length() > 5 && strTemp.substring(0, 5).equals("+RET:"))) {
                        Log.d(AppUtil.getTag(), "Toast1 aqui");
                        Toaster.toastLong("Ret=" + strTemp);
                    }
                    break;
                // Successful connection: closes the connecting dialog, restores the host name as
                // title, enables the tools controls and hides the reconnect button.
                case Constants.MSGBT_TERMINA_CONEXAO_OK:
                    if (ringProgressDialog != null)
                        ringProgressDialog.dismiss();
                    setTitle(mConexaoBluetooth.getHostName());
                    layout1 = mFragmentControlaDispositivoTools.getViewFragement().findViewById(R.id.layout1);
                    AppUtil.habilitaComponentes(layout1, true);
                    fab.setVisibility(View.INVISIBLE);
                    break;
                // Opens the dialog that the connection-ok or connection-error message later
                // dismisses.
                case Constants.MSGBT_INICIA_CONEXAO:
                    ringProgressDialog = ProgressDialog.show(context, getString(R.string.please_wait), getString(R.string.connecting), true);
                    break;
                // Reads every parameter; the thread posts MSGBT_REFRESH_LISTA_PARAMETROS when
                // done, which closes this dialog.
                case Constants.MSGBT_RECARREGA_VALORES_PARAMETROS: {
                    ObtemParametrosThread obtemParametrosThread = new ObtemParametrosThread();
                    ringProgressDialog = ProgressDialog.show(context, getString(R.string.please_wait), "Obtendo parametros...", true);
                    obtemParametrosThread.start();
                    break;
                }
                case Constants.MSGBT_REFRESH_LISTA_PARAMETROS:
                    if (ringProgressDialog != null)
                        ringProgressDialog.dismiss();
                    mFragmentControlaDispositivoParametros.notifyDataChanged();
                    // sem break: tambem atualiza a lista de portas
                case Constants.MSGBT_REFRESH_LISTA_PORTAS:
                    if (ringProgressDialog != null)
                        ringProgressDialog.dismiss();
                    mPortasAdapter.notifyDataSetChanged();
                    break;
                case Constants.MSGBT_TERMINA_CONEXAO_ERRO:
                    if (ringProgressDialog != null)
                        ringProgressDialog.dismiss();
                    // A wrong password ends the attempt with its own message and does not spend or
                    // use the retry budget; any other error retries while budget remains.
                    if (((String) msg.obj).equals("SENHA ERRADA")) {
                        Toaster.toastLong(getString(R.string.password_error));
                    } else {
                        // Each retry decrements the budget whether or not the adapter was enabled,
                        // so a disabled adapter also uses up the retries.
                        if (mQtdeTentativas > 0) {
                            Log.d(AppUtil.getTag(), "Tentando de novo = " + mQtdeTentativas);
                            if (!ConexaoBluetooth.getBluetoothAdapter().isEnabled()) {
                                Log.d(AppUtil.getTag(), getString(R.string.bluetooth_wont_start));
                                Toaster.toastLong(getString(R.string.bluetooth_wont_start));
                            } else
                                mConexaoBluetooth.conectaDispositivo();
                            mQtdeTentativas--;
                        } else {
                            Toaster.toastLong(getString(R.string.connection_error));
                            // After the last retry fails, the tools controls are disabled; the
                            // reconnect button stays as it was.
                            layout1 = mFragmentControlaDispositivoTools.getViewFragement().findViewById(R.id.layout1);
                            AppUtil.habilitaComponentes(layout1, false);
                        }
                    }
                    break;
                case Constants.MSGBT_COMANDO_DETALHE:
                    mViewPager.setCurrentItem(Constants.PAGINA_DISP_DETALHES);
                    Log.d(AppUtil.getTag(), "Mudou para pagina de detalhes");
                    break;
                // Reads all readable ports; ObtemPortasThread posts MSGBT_REFRESH_LISTA_PORTAS
                // when done, which dismisses this dialog.
                case Constants.MSGBT_RECARREGA_VALORES_PORTAS:
                    ObtemPortasThread obtemPortasThread = new ObtemPortasThread();
                    ringProgressDialog = ProgressDialog.show(context, getString(R.string.please_wait), "Obtendo portas...", true);
                    obtemPortasThread.start();
                    break;
            }
        }
    };

    /**
     * Worker that reads parameters one at a time over Bluetooth. Replies are not returned here:
     * they come through the handler's reply parser, and this thread only polls each parameter's
     * read flag.
     */
    private class ObtemParametrosThread extends Thread {
        /**
         * -1 means read every parameter; any other value reads only the parameter with that id.
         */
        private int paramId = -1;

        public ObtemParametrosThread() {
        } // Pega todos

        public ObtemParametrosThread(int paramId) {
            this.paramId = paramId;
        }

        @Override
        public void run() {
            // Marks the parameters page as loaded up front so selecting the tab again does not
            // start a second full read.
            mFragmentControlaDispositivoParametros.setCarregou(true);

            if (paramId == -1) {
                for (ParametroRAS parametroRAS : mParametrosRAS.getListaParametros()) {
                    // The error text is preset and the read flag cleared, so a parameter whose
                    // reply never arrives keeps showing the error text after the wait.
                    parametroRAS.setValor("###ERRO NA LEITURA DO PARAMETRO");
                    parametroRAS.setLido(false);
                    mConexaoBluetooth.enviaMensagemBT("AT+CRWP=9,53," + parametroRAS.getId());
                    // Waits up to 50 × 10 ms, about 500 ms, per parameter and moves on as soon as
                    // the reply is parsed. Example: 20 parameters that never answer take about 10
                    // seconds.
                    for (int j = 0; j < 50; j++) {
                        try {
                            sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (parametroRAS.getLido()) {
                            break;
                        }
                    }
                } // for each
            } else { // aqui pega somente um item
                // Scans the whole list for the id; if no parameter matches, nothing is sent but
                // the refresh message is still posted, so the dialog still closes.
                for (ParametroRAS parametroRAS : mParametrosRAS.getListaParametros()) {
                    if (parametroRAS.getId() == paramId) { // acha pelo id o registro
                        parametroRAS.setValor("###ERRO NA LEITURA DO PARAMETRO");
                        parametroRAS.setLido(false);
                        mConexaoBluetooth.enviaMensagemBT("AT+CRWP=9,53," + parametroRAS.getId());
                        for (int j = 0; j < 50; j++) {
                            try {
                                sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (parametroRAS.getLido()) {
                                break;
                            }
                        }
                    }
                }
            }

            // The refresh is posted back to the main thread because the list views can only be
            // updated there; that case also refreshes the ports list.
            Message msg = new Message();
            msg.what = Constants.MSGBT_REFRESH_LISTA_PARAMETROS;
            msg.obj = "Terminou obtemParametros";
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Worker that reads port values one at a time; it works like ObtemParametrosThread but uses
     * the port read request and waits on each port's read flag.
     */
    private class ObtemPortasThread extends Thread {
        private long count;

        public ObtemPortasThread() {
            Log.d(AppUtil.getTag(), "Iniciou a thread de obter Portas");
            count = 0;
        }

        @Override
        public void run() {
            // Set before reading so selecting the ports tab again does not start a second read.
            mFragmentControlaDispositivoPortas.setCarregou(true);
            int icont;
            for (int i = 0; i < mPortasRAS.getCount(); i++) {
                // Only digital inputs, digital outputs and analog inputs are requested; ports of
                // any other type keep their current value and read flag.
                if (mPortasRAS.getPorta(i).getTipo() == Constants.PORTA_DIGITAL_ENTRADA ||
                        mPortasRAS.getPorta(i).getTipo() == Constants.PORTA_DIGITAL_SAIDA ||
                        mPortasRAS.getPorta(i).getTipo() == Constants.PORTA_ANALOGICA_ENTRADA) {
                    // Preset so a port that does not answer keeps showing the error text.
                    mPortasRAS.getPorta(i).setValor("###ERRO NA LEITURA DO VALOR");
                    mPortasRAS.getPorta(i).setLido(false);
                    Log.d(AppUtil.getTag(), "Lido ind=" + i + " lido antes do envia BT=" + mPortasRAS.getPorta(i).getLido() + " desc=" + mPortasRAS.getPorta(i).getDescricao());
                    mConexaoBluetooth.enviaMensagemBT("AT+CRWP=9,54," + mPortasRAS.getPorta(i).getId());

                    Log.d(AppUtil.getTag(), "Lido ind=" + i + " lido=" + mPortasRAS.getPorta(i).getLido());
                    // Same wait as for parameters: at most 50 polls of 10 ms, about 500 ms per
                    // port, leaving early once the reply parser has updated the port.
                    for (icont = 0; icont < 50; icont++) {
                        try {
                            sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (mPortasRAS.getPorta(i).getLido()) {
                            break;
                        }
                    }
                    Log.d(AppUtil.getTag(), "Saiu do laco de espera j=" + icont + " i=" + i + " valor=" + mPortasRAS.getPorta(i).getValor());
                }
            }

            // Posted to the main thread, where the MSGBT_REFRESH_LISTA_PORTAS case dismisses the
            // dialog and notifies the ports adapter.
            Message msg = new Message();
            msg.what = Constants.MSGBT_REFRESH_LISTA_PORTAS;
            msg.obj = "Terminou obtemPortas";
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Adapter que controla as páginas da aplicação
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the fragments built in onCreate, keyed by the page constants, so the same
         * instances the handler talks to are the ones shown; an index with no case returns null.
         */
        @Override
        public Fragment getItem(int position) {
            // Seta a página com relação a sua posição para aparecer na tela
            switch (position) {
                case Constants.PAGINA_DISP_TOOLS:
                    return mFragmentControlaDispositivoTools;
                case Constants.PAGINA_DISP_COMANDOS:
                    return mFragmentControlaDispositivoComandos;
                case Constants.PAGINA_DISP_PARAMETROS:
                    return mFragmentControlaDispositivoParametros;
                case Constants.PAGINA_DISP_PORTAS:
                    return mFragmentControlaDispositivoPortas;
                case Constants.PAGINA_DISP_DETALHES:
                    return mFragmentControlaDispositivoDetalhes;
                default:
                    Log.d(AppUtil.getTag(), "Errou a porta!!!!!");
                    return null;
            }
        }

        /**
         * Must match the five page constants handled in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            return 5;
        }

        /**
         * Tab labels shown by the TabLayout linked in onCreate; the details page is labelled
         * "Logs".
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case Constants.PAGINA_DISP_TOOLS:
                    return "Tools";
                case Constants.PAGINA_DISP_COMANDOS:
                    return "Comds";
                case Constants.PAGINA_DISP_PARAMETROS:
                    return "Params";
                case Constants.PAGINA_DISP_PORTAS:
                    return "Portas";
                case Constants.PAGINA_DISP_DETALHES:
                    return "Logs";
            }
            return null;
        }
    }
}
