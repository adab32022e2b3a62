/*
 * Runs the opening page of the device test: it shows a help text and, when the start button is
 * pressed, sends a timed series of Bluetooth commands from a worker thread, then resets and saves
 * the shared InstallerTest record. The worker thread never touches the UI itself; it posts
 * ENVIOU_RESET_GPS to mHandler, which runs on the main thread, marks the test as started and moves
 * to the next tab. mHandler also receives Bluetooth reads and connection-lost messages from
 * outside via getHandler(), hiding known acknowledgements and toasting any other reply.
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
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.InstallerTest;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.Constants;
import br.com.tellenia.vtkinstaller.util.Globais;

import xdroid.toaster.Toaster;

public class FragmentTesteDispInicio extends Fragment {

    private OnFragmentInteractionListener mListener;
    private ActivityTesteDispositivo mActivityTesteDispositivo;
    private InstallerTest mInstallerTest;
    private Button btnIniciaTeste;
    /**
     * Local message code that the worker thread posts to mHandler; it shares the switch with the
     * Constants.MSGBT_* codes, so it must not equal any of them.
     */
    private static final int ENVIOU_RESET_GPS = 999;
    private ProgressDialog ringProgressDialog;

    public FragmentTesteDispInicio() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView runs before onStart, so mActivityTesteDispositivo is already set here; once
        // the test has started, the button stays disabled so the sequence cannot be run twice.
        if (mActivityTesteDispositivo.getTesteIniciado()) {
            btnIniciaTeste.setEnabled(false);
        }
    }


    /**
     * Created without an explicit Looper, so it binds to the thread that builds the fragment (the
     * main thread) and handleMessage may update views and dialogs.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String readMessage;
            switch (msg.what) {
                case Constants.MSGBT_LEITURA_BT:
                    // Does bt message contains good parameters
                    readMessage = (String) msg.obj;

                    boolean recebeuRetorno = true;

                    Log.d(AppUtil.getTag(), " leu str bt =" + readMessage + "|" + readMessage.length());
                    // A reply such as "OK/PARAM/69/" followed by 15 characters is 27 long;
                    // substring(12, 27) keeps exactly those 15 characters as the device code, and
                    // the reply is not toasted.
                    if (readMessage.length() >= 27) {

                        String res = readMessage.substring(0,12);
                        if (res.equals("OK/PARAM/69/")) {
                            recebeuRetorno = false;
                            Globais.getInstance().setDevice_code(readMessage.substring(12, 27));
                        }
                    }
                    // A two-character reply equal to the "ok" string resource is an
                    // acknowledgement and is suppressed.
                    if (readMessage.length() == 2 ){
                        if (readMessage.equals(getString(R.string.ok)) ) {
                            recebeuRetorno = false;
                        }
                    }
                    // "+RET:" answers are not shown to the user
                    if (recebeuRetorno && readMessage.length() > 5) {
                        // The length > 5 check keeps substring(0,5) in range; a reply of exactly
                        // "+RET:" (length 5) fails it and is still toasted.
                        String res = readMessage.substring(0,5);
                        if (res.equals("+RET:") ) {
                            recebeuRetorno = false;
                        }
                    }

                    // Any reply not matched above reaches the user as "Ret=<reply>".
                    if (recebeuRetorno) {
                        Toaster.toastLong("Ret=" + readMessage);
                    }
                    break;
                case Constants.MSGBT_CONEXAO_CAIU:
                    Log.d(AppUtil.getTag(), "Passou no conexão caiu MSGBT_CONEXAO_CAIU");
                    // The dialog only exists after the start button was pressed, hence the null
                    // check.
                    if (ringProgressDialog != null) ringProgressDialog.dismiss();
                    mActivityTesteDispositivo.setTitle(getString(R.string.title_connected));
                    Toaster.toastLong(R.string.connection_down);
                    mActivityTesteDispositivo.mostraDialogoConexaoCaiu();

                    break;
                case ENVIOU_RESET_GPS:
                    // ringProgressDialog is always assigned in onClick before the worker thread
                    // starts, so it is non-null when this message arrives.
                    mActivityTesteDispositivo.setTesteIniciado(true);
                    mActivityTesteDispositivo.verificaVisibilidadeBotoes();
                    mActivityTesteDispositivo.setaTabAtual(1);
                    ringProgressDialog.dismiss();
                    mActivityTesteDispositivo.getFabProximo().performClick();
                    break;
            }
        }
    };

    /**
     * Lets other code post MSGBT_* messages to this page's handler.
     */
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_teste_disp_inicio, container, false);

        // Assumes the host is always ActivityTesteDispositivo; any other host makes this cast
        // throw ClassCastException.
        mActivityTesteDispositivo = ((ActivityTesteDispositivo) getActivity());
        Log.d(AppUtil.getTag(), "Testeini= " + mActivityTesteDispositivo.getTesteIniciado());
        mInstallerTest = mActivityTesteDispositivo.getInstallerTest();

        String strHtml = "<html>\n" +
                " <head></head>\n" +
                " <body style=\"text-align:justify;\">\n";
        strHtml+="<b>Teste de Equipamento.</b><br><br>O teste final do equipamento deve ser realizado após este ser instalado, fixado no " +
                "local definitivo e o painel ou partes móveis do veículo do cliente estarem todas montadas.<br><br>" +
                "Somente assim o teste poderá ser efetivo. Caso o equipamento seja mudado de local ou alguma tampa ou peça seja montada após o teste ter sido realizado, é necessário testar novamente.<br><br>" +
                "No total devem ser efetuados 4 testes: Ignição, Bloqueio, Celular e GPS<br>" +
                "Pressione o botão para INICIA O TESTE para começar.<br><br>\n";

        strHtml += " </body>\n" +
                "</html>";


        WebView wvHelpTeste = rootView.findViewById(R.id.webView1);
        // The page text is built inline as HTML and rendered in the WebView as UTF-8 so the
        // accented Portuguese displays correctly.
        wvHelpTeste.loadData(strHtml, "text/html; charset=utf-8", "utf-8");


        btnIniciaTeste = rootView.findViewById(R.id.btnIniciaTeste);
        btnIniciaTeste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The indeterminate, non-cancelable dialog is shown on the UI thread before the
                // worker starts and is dismissed when ENVIOU_RESET_GPS is handled.
                ringProgressDialog = ProgressDialog.show(mActivityTesteDispositivo, getString(R.string.please_wait), getString(R.string.connecting), true);


                // Timeline: first command at 0 s, second at about 4 s, UI message at about 6 s,
                // third command plus the record reset and save at about 11 s. The pauses give the
                // device time to process each command before the next one.
                Thread thread01 = new Thread(new Runnable() {
                    // Corpo da thread
                    @Override
                    public void run() {
                        mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT("AT+CFUN=0");


                        try {
                            // An interruption is only printed; the sequence goes on without the
                            // full pause.
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                        mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT("AT+CRWP=9,53,69");

                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Posted instead of calling activity methods here, because those change
                        // views and must run on the main thread.
                        Message msg2 = new Message();
                        msg2.what = ENVIOU_RESET_GPS;
                        mHandler.sendMessage(msg2);

                        Log.d(AppUtil.getTag(), "dataInitesteAnt=" + mInstallerTest.getTest_start_date());

                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT("AT+CFUN=1");

                        // Runs about 5 s after the UI has already advanced to the next tab, so
                        // that page may briefly show the previous values. The IMEI comes from the
                        // connection, the start date is now, all four statuses go back to
                        // TESTE_NAO_INICIADO, and the per-test dates and numeric readings are
                        // cleared.
                        mInstallerTest.setImei(mActivityTesteDispositivo.getConexaoBluetooth().getImeiDevice());
                        mInstallerTest.setTest_start_date(AppUtil.obtemDataAtual());
                        mInstallerTest.setTest_end_date("");
                        mInstallerTest.setIgnition_test_status(Constants.TESTE_NAO_INICIADO);
                        mInstallerTest.setBlock_test_status(Constants.TESTE_NAO_INICIADO);
                        mInstallerTest.setCellphone_test_status(Constants.TESTE_NAO_INICIADO);
                        mInstallerTest.setGps_test_status(Constants.TESTE_NAO_INICIADO);

                        mInstallerTest.setIgnition_test_start_date("");
                        mInstallerTest.setIgnition_test_end_date("");
                        mInstallerTest.setBlock_test_start_date("");
                        mInstallerTest.setBlock_test_end_date("");
                        mInstallerTest.setCellphone_test_start_date("");
                        mInstallerTest.setCellphone_test_end_date("");
                        mInstallerTest.setCellphone_test_signal(0);
                        mInstallerTest.setGps_test_start_date("");
                        mInstallerTest.setGps_test_end_date("");
                        mInstallerTest.setGps_test_ttf(0);
                        mInstallerTest.setGps_test_sats_used(0);
                        mInstallerTest.setGps_test_sats_inview(0);
                        // Persists the reset record from this worker thread, not from the main
                        // thread.
                        mActivityTesteDispositivo.gravaTeste();
                        Log.d(AppUtil.getTag(), "Data inicio teste=" + mInstallerTest.getTest_start_date());

                    }
                });
                thread01.start();
            }
        });

        return rootView;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
