/*
 * Runs a three-step check of a device's cellular module over the host activity's Bluetooth link:
 * SIM card, then signal level, then server connection, with an intro screen before and a finalize
 * screen after. faseTesteCelular holds the current screen, and verificaFaseTeste redraws the
 * WebView text and shows only that screen's buttons. Each step's button starts a worker thread
 * that sends AT commands through getConexaoBluetooth().enviaMensagemBT and waits while
 * aguardandoRetornoComandoTeste is set. Replies arrive as MSGBT_LEITURA_BT messages on mHandler,
 * which parses them and, on a match, clears the flag and opens the success dialog. If the wait
 * runs out with the flag still set, the worker posts MOSTRA_DIALOGO_RESULTADO_TESTE for the
 * failure dialog and records TESTE_ERRO on the shared InstallerTest through gravaTeste.
 */
package br.com.tellenia.vtkinstaller.view_teste_dispositivo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.InstallerTest;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.Constants;

import xdroid.toaster.Toaster;

/**
 * Works only inside ActivityTesteDispositivo. onCreateView casts getActivity() to that type and
 * takes the InstallerTest, the Bluetooth connection and both navigation fabs from it.
 */
public class FragmentTesteDispCelular extends Fragment {
    private OnFragmentInteractionListener mListener;

    private WebView wv;
    private ActivityTesteDispositivo mActivityTesteDispositivo;
    private InstallerTest mInstallerTest;
    private ProgressDialog ringProgressDialog;
    private int mMediaSinal;
    /**
     * Counts the signal readings above 10 in the current signal run. It is reset when the signal
     * button is pressed, and the step passes once it reaches 3.
     */
    private int mQtdeSinal;
    /**
     * Shared between the worker threads and mHandler. Clearing it ends whichever polling loop is
     * running, and whoever clears it first decides the step's outcome. A timeout branch only
     * reports failure if the flag is still set. The handler and the timeout branches test and
     * clear it under mHandler's lock.
     */
    private volatile boolean aguardandoRetornoComandoTeste;
    /**
     * Holds one of the TESTE_CELULAR_* values. It is set to INICIAR when the view is created or
     * the test is cancelled, to SIMCARD by the start button, and advanced past that only by the
     * success dialog's OK.
     */
    private int faseTesteCelular;
    /**
     * These three fields carry the arguments of the latest executaComandoTeste call to its worker
     * thread: the command text, the delay in ms before sending it, and the number of one-second
     * waits.
     */
    private String mComandoTeste;
    private int mDelayComandoTeste;
    private int mTempo;

    /**
     * The step values are listed in the order the test walks them, and the success dialog maps
     * each one to the next.
     */
    private static final int TESTE_CELULAR_INICIAR = 1;
    private static final int TESTE_CELULAR_SIMCARD = 2;
    private static final int TESTE_CELULAR_SINAL = 3;
    private static final int TESTE_CELULAR_CONEXAO = 4;
    private static final int TESTE_CELULAR_FINALIZAR = 5;
    /**
     * This private message code shares a switch with the Constants.MSGBT_* codes. Java rejects
     * duplicate case labels, so a clash with one of them would not compile.
     */
    private static final int MOSTRA_DIALOGO_RESULTADO_TESTE = 10001;
    private Button btnTesteCelularCancela;

    /**
     * Returns the handler whose switch takes MSGBT_LEITURA_BT messages with a String in msg.obj,
     * plus MSGBT_CONEXAO_CAIU. Anything posting to it must follow those shapes.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that creates the
     * fragment. The workers post here so that the failure dialog is built on that thread and not
     * on the worker's.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        // Because handleMessage is declared synchronized, it holds this Handler's own monitor,
        // which is the same object the workers' synchronized(mHandler) blocks lock on.
        @SuppressLint("HandlerLeak")
        @Override
        public synchronized void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSGBT_LEITURA_BT:
                    boolean fim = false;
                    // msg.obj must be a String here, because a null would fail at str.length().
                    String str = (String) msg.obj;
                    String limpo;
                    Log.d(AppUtil.getTag(), " leu str bt = " + str);
                    // erro starts true and only decides whether the raw reply is toasted at the
                    // end. Each recognised reply form below clears it.
                    boolean erro = true;
                    // "OK_TESTE"+1 concatenates to the 9-character string OK_TESTE1, which is why
                    // the length is checked first.
                    if (str.length()==9) {
                        if (str.equals("OK_TESTE"+1)) {
                            erro = false;
                        }
                    }
                    // A 2-character reply equal to the app's ok string resource is also accepted
                    // without a toast.
                    if (str.length()==2) {
                        if (str.equals(getString(R.string.ok))) {
                            erro = false;
                        }
                    }
                    limpo = AppUtil.limpaComando(str);
                    Log.d(AppUtil.getTag(), "Limpo="+limpo);

                    // +RET:AT+CCID/<iccid>/OK/
                    // Only counted while a step is waiting, like the CSQ reply below.
                    if ((limpo.length() >= 36) && (limpo.startsWith("+RET:AT+CCID/")) && aguardandoRetornoComandoTeste) {
                        // The prefix +RET:AT+CCID/ is 13 characters and the tail /OK/ is 4, so the
                        // ICCID is the text between them. At the minimum length of 36 that is 19
                        // characters, so the digit-only regex, which would accept an empty string,
                        // always has text to check.
                        int posOk = limpo.length()-4;
                        String iccid = limpo.substring(13,posOk);
                        Log.d(AppUtil.getTag(), "iccid="+iccid);
                        boolean iccidnum = iccid.matches("^[0-9]*$");
                        Log.d(AppUtil.getTag(), "iccidnum="+iccidnum);
                        boolean ends = limpo.endsWith("OK/");
                        Log.d(AppUtil.getTag(), "ends="+ends);
                        // A match ends the SIM card step at once. The worker's wait loop stops on
                        // its next one-second pass, and its timeout branch finds the flag cleared
                        // and does nothing.
                        if (iccidnum && ends) {
                            fim = true;
                            erro = false;
                            if (ringProgressDialog != null) ringProgressDialog.dismiss();
                            mostraDialogoFimTeste(true);
                            aguardandoRetornoComandoTeste = false;
                        }
                    }

                    // This branch counts only while a step is waiting, so CSQ replies arriving
                    // after the step ended are ignored. The shape is matched on limpo, but the
                    // number is cut from the raw str starting at +CSQ:.
                    if ((limpo.length() >= 19) && (limpo.startsWith("+RET:AT+CSQ/")
                            && (limpo.endsWith("/"))) && aguardandoRetornoComandoTeste) {
                        String sinal = "";
                        //+RET:AT+CSQ/\r\n+CSQ: 30,0\r\n\r\nOK\r\n//
                        int inx = str.indexOf("+CSQ:");
                        // "+CSQ: " is 6 characters, so the number sits between index 6 and the
                        // first comma. For +CSQ: 30,0 the comma is at 8 and sinal becomes 30. A
                        // comma outside 6..9 leaves sinal as the whole tail, which fails the digit
                        // test, and a comma at 6 gives an empty sinal, which is skipped.
                        if (inx > 0) {
                            sinal = str.substring(inx);
                            int iy = sinal.indexOf(",");
                            if (iy >= 6 && iy <=9)
                                sinal = sinal.substring(6,iy);
                        }
                        // Any reply of this shape silences the toast, even one from which no
                        // usable number was cut.
                        fim=true;
                        erro = false;
                        Log.d(AppUtil.getTag(), "sinal="+sinal);
                        boolean iccidnum = sinal.matches("^[0-9]*$");
                        Log.d(AppUtil.getTag(), "sinalnum="+iccidnum);
                        if (iccidnum && !sinal.isEmpty()) {
                            int lSinal = Integer.parseInt(sinal);
                            // Only readings above 10 count toward passing. Each such reading also
                            // overwrites the stored signal, so the saved value is the last reading
                            // above 10.
                            if (lSinal > 10) {
                                mQtdeSinal++;
                                Log.d(AppUtil.getTag(), "Qtde CSQOK="+mQtdeSinal);
                                // Three readings above 10 end the signal step. They need not be
                                // consecutive, because lower readings never reset mQtdeSinal.
                                if (mQtdeSinal >= 3) {
                                    aguardandoRetornoComandoTeste = false;
                                    if (ringProgressDialog != null) ringProgressDialog.dismiss();
                                    mostraDialogoFimTeste(true);
                                }
                                mInstallerTest.setCellphone_test_signal(Integer.parseInt(sinal));
                            }
                        }
                    }
                    // se estiver aguardando o retorno do comando de teste, OK/PARAM/60/1 conclui o passo com sucesso
                    if (limpo.startsWith("OK/PARAM/60/1")) {
                        if (aguardandoRetornoComandoTeste) {
                            aguardandoRetornoComandoTeste = false;
                            if (ringProgressDialog != null) ringProgressDialog.dismiss();
                            mostraDialogoFimTeste(true);
                        }
                    }

                    // Both OK/PARAM/60 replies silence the toast, but only the /1 form ends a
                    // step. A /0 reply leaves the current step waiting, so the connection worker
                    // keeps resending AT+CRWP until /1 arrives or its passes run out.
                    if (limpo.startsWith("OK/PARAM/60/1")) {
                        fim = true;
                        erro = false;
                    }

                    if (limpo.startsWith("OK/PARAM/60/0")) {
                        fim = true;
                        erro = false;
                    }

                    // These generic command-test replies are compared on the raw str.
                    // +RET:OK/CMDTESTE is 16 characters and +RET:ERRO/CMDTESTE is 18, which
                    // matches the substring lengths, and either one ends the waiting step.
                    if (aguardandoRetornoComandoTeste) {
                        if (str.length() >= 16 ) {
                            if (str.substring(0,16).equals("+RET:OK/CMDTESTE")) {
                                if (ringProgressDialog != null) ringProgressDialog.dismiss();
                                mostraDialogoFimTeste(true);
                                aguardandoRetornoComandoTeste = false;
                                fim = true;
                                erro = false;
                                Log.d(AppUtil.getTag(), "Teste IGNICAO INALTERADA OK");
                            }
                        }
                        if (str.length() >= 18 ) {
                            // On an error reply the handler itself records TESTE_ERRO with an end
                            // date and saves, just as a timeout would. Clearing the flag stops the
                            // worker's timeout branch from saving a second time.
                            if (str.substring(0,18).equals("+RET:ERRO/CMDTESTE")) {
                                if (ringProgressDialog != null) ringProgressDialog.dismiss();
                                mostraDialogoFimTeste(false);
                                aguardandoRetornoComandoTeste = false;
                                mInstallerTest.setCellphone_test_status(Constants.TESTE_ERRO);
                                mInstallerTest.setCellphone_test_end_date(AppUtil.obtemDataAtual());
                                mActivityTesteDispositivo.gravaTeste();
                                fim = true;
                                erro = false;
                                Log.d(AppUtil.getTag(), "Teste IGNICAO alterada ERRO");
                            }
                        }
                    }

                    // This is the fallback. An unrecognised reply longer than 5 characters that
                    // starts with +RET: is not toasted, and anything else still flagged as erro is
                    // shown raw as Ret=....
                    if (!fim) {
                        if (erro) {
                            if (str.length() > 5) {
                                if (str.substring(0, 5).equals("+RET:")) {
                                    erro = false;
                                }
                            }
                        }
                    }
                    if (erro) {
                        Toaster.toastLong("Ret=" + str);
                    }

                    break;

                // Dismisses any progress ring, resets the title to the connected-title string, and
                // hands the dropped link over to the activity's own dialog.
                case Constants.MSGBT_CONEXAO_CAIU:
                    Log.d(AppUtil.getTag(), "Passou no conexão caiu MSGBT_CONEXAO_CAIU");
                    if (ringProgressDialog != null) ringProgressDialog.dismiss();
                    mActivityTesteDispositivo.setTitle(getString(R.string.title_connected));
                    Toaster.toastLong(getString(R.string.connection_down));
                    mActivityTesteDispositivo.mostraDialogoConexaoCaiu();
                    break;

                // Only the timeout branches post this message, and always with obj false. It
                // dismisses the ring and opens the failure dialog on the handler's thread.
                case MOSTRA_DIALOGO_RESULTADO_TESTE:
                    boolean resp = ((boolean) msg.obj);
                    if (ringProgressDialog != null) ringProgressDialog.dismiss();
                    Log.d(AppUtil.getTag(), "Vai mostrar dialogo="+resp);
                    mostraDialogoFimTeste(false);

                    break;
            }
        }
    };
    private Button btnTesteCelularConexao;
    private Button btnTesteCelularFinalizado;
    private Button btnTesteCelularIniciaTeste;
    private Button btnTesteCelularSimcard;
    private Button btnTesteCelularSinal;



    public FragmentTesteDispCelular() {
        // Required empty public constructor
    }

    /**
     * Hides every step button and both navigation fabs. Each phase in verificaFaseTeste starts
     * from this and re-shows only what that phase needs.
     */
    private void desabilitaBotoes() {
        btnTesteCelularIniciaTeste.setVisibility(View.INVISIBLE);
        btnTesteCelularSimcard.setVisibility(View.INVISIBLE);
        btnTesteCelularSinal.setVisibility(View.INVISIBLE);
        btnTesteCelularConexao.setVisibility(View.INVISIBLE);
        btnTesteCelularFinalizado.setVisibility(View.INVISIBLE);
        btnTesteCelularCancela.setVisibility(View.INVISIBLE);
        mActivityTesteDispositivo.getFabProximo().setVisibility(View.INVISIBLE);
        mActivityTesteDispositivo.getFabAnterior().setVisibility(View.INVISIBLE);
    }

    /**
     * Redraws the screen for faseTesteCelular. The intro phase shows the navigation fabs, and
     * every later phase shows its own button plus Cancel instead. Each branch wraps its text in a
     * small justified HTML page and loads it with loadData declared as UTF-8, so the accented text
     * renders. A value outside the five phases leaves the screen unchanged.
     */
    private void verificaFaseTeste() {
        if (faseTesteCelular == TESTE_CELULAR_INICIAR) {
            desabilitaBotoes();
            btnTesteCelularIniciaTeste.setVisibility(View.VISIBLE);
            mActivityTesteDispositivo.getFabProximo().setVisibility(View.VISIBLE);
            mActivityTesteDispositivo.getFabAnterior().setVisibility(View.VISIBLE);
            final String textoTela = "<b>Teste de Celular.</b><br><br>" +
                    "No caso do teste de carros ou caminhões, sente-se no banco do motorista. <br>" +
                    "Neste teste serão realizados 3 passos que garantirão o perfeito funcionamento do módulo de comunicação celular<br><br>" +
                    "Para inicar o teste pressione o botão 'INICIA TESTE CELULAR'.";
            final String summary = "<html>\n" +
                    " <head></head>\n" +
                    " <body style=\"text-align:justify;\">\n" +
                    textoTela +
                    "\n </body>\n" +
                    "</html>";
            wv.loadData(summary, "text/html; charset=utf-8", "utf-8");
        }
        if (faseTesteCelular == TESTE_CELULAR_SIMCARD) {
            desabilitaBotoes();
            btnTesteCelularSimcard.setVisibility(View.VISIBLE);
            btnTesteCelularCancela.setVisibility(View.VISIBLE);
            final String textoTela = "<b>Teste de Celular.</b>  Passo 1/3<br><br>" +
            "Pressione o botão TESTA SIMCARD para iniciar o teste do chip simcard da operadora";
            final String summary = "<html>\n" +
                    " <head></head>\n" +
                    " <body style=\"text-align:justify;\">\n" +
                    textoTela +
                    "\n </body>\n" +
                    "</html>";
            wv.loadData(summary, "text/html; charset=utf-8", "utf-8");
        }
        if (faseTesteCelular == TESTE_CELULAR_SINAL) {
            desabilitaBotoes();
            btnTesteCelularSinal.setVisibility(View.VISIBLE);
            btnTesteCelularCancela.setVisibility(View.VISIBLE);
            final String textoTela = "<b>Teste de Celular.</b>  Teste 2/3<br><br>" +
            "Pressione o botão TESTE SINAL e para pesquisar o nível de potência de sinal recebida pelo aparelho.";
            final String summary = "<html>\n" +
                    " <head></head>\n" +
                    " <body style=\"text-align:justify;\">\n" +
                    textoTela +
                    "\n </body>\n" +
                    "</html>";
            wv.loadData(summary, "text/html; charset=utf-8", "utf-8");
        }
        if (faseTesteCelular == TESTE_CELULAR_CONEXAO) {
            desabilitaBotoes();
            btnTesteCelularConexao.setVisibility(View.VISIBLE);
            btnTesteCelularCancela.setVisibility(View.VISIBLE);
            final String textoTela = "<b>Teste de Celular.</b>  Passo 3/3<br><br>" +
            "Pressione o botão TESTE CONEXÃO para testar a comunicação do aparelho com o servidor central.";
            final String summary = "<html>\n" +
                    " <head></head>\n" +
                    " <body style=\"text-align:justify;\">\n" +
                    textoTela +
                    "\n </body>\n" +
                    "</html>";
            wv.loadData(summary, "text/html; charset=utf-8", "utf-8");
        }
        if (faseTesteCelular == TESTE_CELULAR_FINALIZAR) {
            desabilitaBotoes();
            btnTesteCelularFinalizado.setVisibility(View.VISIBLE);
            btnTesteCelularCancela.setVisibility(View.VISIBLE);
            final String textoTela = "<b>Teste de Celular.</b><br><br>" +
            "Teste Concluído com <b>sucesso</b>!!!! Pressione o botão TESTE FINALIZADO para gravar o resultado do teste.";
            final String summary = "<html>\n" +
                    " <head></head>\n" +
                    " <body style=\"text-align:justify;\">\n" +
                    textoTela +
                    "\n </body>\n" +
                    "</html>";
            wv.loadData(summary, "text/html; charset=utf-8", "utf-8");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_teste_disp_celular, container, false);

        // The cast ties this fragment to ActivityTesteDispositivo, and any other host throws
        // ClassCastException here. mInstallerTest is the object that every step writes its results
        // into before calling gravaTeste.
        mActivityTesteDispositivo = (ActivityTesteDispositivo) getActivity();
        mInstallerTest = mActivityTesteDispositivo.getInstallerTest();

        // Every newly created view starts at the intro screen. No phase is restored from
        // savedInstanceState.
        faseTesteCelular = TESTE_CELULAR_INICIAR;

        wv = view.findViewById(R.id.webView1);
        btnTesteCelularConexao = view.findViewById(R.id.btnTesteCelularConexao);
        btnTesteCelularFinalizado = view.findViewById(R.id.btnTesteGpsFinalizado);
        btnTesteCelularIniciaTeste = view.findViewById(R.id.btnTesteGpsIniciaTeste);
        btnTesteCelularSinal = view.findViewById(R.id.btnTesteCelularSinal);
        btnTesteCelularSimcard = view.findViewById(R.id.btnTesteCelularSimcard);
        btnTesteCelularCancela = view.findViewById(R.id.btnTesteGpsCancela);

        verificaFaseTeste();


        btnTesteCelularIniciaTeste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the test moves to step 1. It stamps a fresh start date, sets status
                // TESTE_INICIADO and an empty end date, and saves all of this at once.
                faseTesteCelular = TESTE_CELULAR_SIMCARD;
                verificaFaseTeste();
                mInstallerTest.setCellphone_test_start_date(AppUtil.obtemDataAtual());
                mInstallerTest.setCellphone_test_status(Constants.TESTE_INICIADO);
                mInstallerTest.setCellphone_test_end_date("");
                mActivityTesteDispositivo.gravaTeste();
            }
        });

        btnTesteCelularSimcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the SIM card step. It waits 1000 ms, sends AT+CCID once, then waits up
                // to 12 one-second passes, with i running from 0 to 11, for the CCID reply.
                executaComandoTeste("Testando Simcard...", "AT+CCID", 1000, 11);
            }
        });

        btnTesteCelularSinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counters are reset and the flag is set on this thread before the worker
                // starts. The worker's first loop check therefore already sees the flag, and three
                // fresh readings are needed to pass.
                mMediaSinal = 0;
                mQtdeSinal = 0;
                aguardandoRetornoComandoTeste = true;
                ringProgressDialog = ProgressDialog.show(getContext(), getString(R.string.please_wait), "Fazendo teste de sinal de celular. Este teste pode levar no máximo 2 minutos para terminar.", true);
                new Thread(new Runnable() {
                    @SuppressLint("MissingPermission")
                    public void run() {
                        int i=0;
                        // i<=15 allows 16 passes, each sending AT+CSQ and then sleeping 8 s, so
                        // the step times out after about 128 s. The flag is read once per pass, so
                        // after a success the worker stops within 8 s.
                        while ((i<=15) && (aguardandoRetornoComandoTeste) ) {
                            i++;
                            mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT("AT+CSQ");
                            try {
                                Thread.sleep(8000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // This is the timeout branch. Under the handler's lock, and only if no
                        // reply cleared the flag, it claims the step, posts the failure dialog and
                        // records TESTE_ERRO.
                        synchronized (mHandler) {
                            if (aguardandoRetornoComandoTeste) {
                                aguardandoRetornoComandoTeste = false;
                                Message msg = new Message();
                                msg.what = MOSTRA_DIALOGO_RESULTADO_TESTE;
                                msg.obj = false;
                                mHandler.sendMessage(msg);
                                mInstallerTest.setCellphone_test_status(Constants.TESTE_ERRO);
                                mInstallerTest.setCellphone_test_end_date(AppUtil.obtemDataAtual());
                                mActivityTesteDispositivo.gravaTeste();
                            }
                        }

                    }
                }).start();
            }
        });

        btnTesteCelularConexao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the connection step. The worker pauses for 1 s, sends AT+CFUN=1 once,
                // then polls with AT+CRWP=9,53,60 until an OK/PARAM/60/1 reply ends the wait.
                ringProgressDialog = ProgressDialog.show(getContext(), getString(R.string.please_wait), "Fazendo teste de conexão com o servidor. Este teste pode levar 3 minutos para terminar.", true);

                new Thread(new Runnable() {
                    @SuppressLint("MissingPermission")
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT("AT+CFUN=1");

                        int i=0;
                        // The flag is set only after the 1 s pause and the AT+CFUN=1 send. A
                        // matching reply that arrives earlier does not end this step.
                        aguardandoRetornoComandoTeste = true;
                        // i<=36 allows 37 passes of a 2 s sleep followed by an AT+CRWP send. That
                        // is about 74 s on top of the first second.
                        while ((i<=36) && (aguardandoRetornoComandoTeste) ) {
                            i++;
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT("AT+CRWP=9,53,60");
                        }
                        // This is the same timeout claim as in the signal step: it acts only if
                        // the flag is still set, posts the failure dialog and saves TESTE_ERRO.
                        synchronized (mHandler) {
                            if (aguardandoRetornoComandoTeste) {
                                aguardandoRetornoComandoTeste = false;
                                Message msg = new Message();
                                msg.what = MOSTRA_DIALOGO_RESULTADO_TESTE;
                                msg.obj = false;
                                mHandler.sendMessage(msg);

                                mInstallerTest.setCellphone_test_status(Constants.TESTE_ERRO);
                                mInstallerTest.setCellphone_test_end_date(AppUtil.obtemDataAtual());
                                mActivityTesteDispositivo.gravaTeste();
                            }
                        }
                    }
                }).start();

            }
        });

        btnTesteCelularFinalizado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only place that records TESTE_OK. It then restores the fabs that
                // desabilitaBotoes hid and presses the next fab, which leaves the cellular test.
                mInstallerTest.setCellphone_test_status(Constants.TESTE_OK);
                mInstallerTest.setCellphone_test_end_date(AppUtil.obtemDataAtual());
                mActivityTesteDispositivo.gravaTeste();
                mActivityTesteDispositivo.getFabAnterior().setVisibility(View.VISIBLE);
                mActivityTesteDispositivo.getFabProximo().setVisibility(View.VISIBLE);
                mActivityTesteDispositivo.getFabProximo().performClick();
            }
        });

        btnTesteCelularCancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel records TESTE_ERRO with an end date and returns to the intro screen. A
                // new run then starts again from step 1.
                mInstallerTest.setCellphone_test_status(Constants.TESTE_ERRO);
                mInstallerTest.setCellphone_test_end_date(AppUtil.obtemDataAtual());
                mActivityTesteDispositivo.gravaTeste();
                faseTesteCelular = TESTE_CELULAR_INICIAR;
                verificaFaseTeste();
            }
        });


        return view;
    }

    /**
     * Runs a single-command step. It dismisses any earlier ring, opens a new one and sets the
     * flag. A worker then sleeps delayComandoTeste ms, sends comandoTeste once, and checks the
     * flag once a second for tempo+1 passes.
     */
    public void executaComandoTeste(String texto, String comandoTeste, int delayComandoTeste, int tempo) {
        mComandoTeste = comandoTeste;
        mDelayComandoTeste = delayComandoTeste;
        if (ringProgressDialog != null) ringProgressDialog.dismiss();
        ringProgressDialog = ProgressDialog.show(getContext(), getString(R.string.please_wait), texto, true);
        aguardandoRetornoComandoTeste = true;
        mTempo = tempo;
        new Thread(new Runnable() {
            @SuppressLint("MissingPermission")
            public void run() {
                try {
                    Thread.sleep(mDelayComandoTeste);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT(mComandoTeste);

                int i=0;
                while ((i<=mTempo) && (aguardandoRetornoComandoTeste) ) {
                    i++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // On timeout this branch dismisses the ring and posts
                // MOSTRA_DIALOGO_RESULTADO_TESTE for the failure dialog. It then records
                // TESTE_ERRO with an end date and saves.
                synchronized (mHandler) {
                    if (aguardandoRetornoComandoTeste) {
                        aguardandoRetornoComandoTeste = false;
                        if (ringProgressDialog != null) ringProgressDialog.dismiss();
                        Message msg = new Message();
                        msg.what = MOSTRA_DIALOGO_RESULTADO_TESTE;
                        msg.obj = false;
                        mHandler.sendMessage(msg);

                        mInstallerTest.setCellphone_test_status(Constants.TESTE_ERRO);
                        mInstallerTest.setCellphone_test_end_date(AppUtil.obtemDataAtual());
                        mActivityTesteDispositivo.gravaTeste();
                    }
                }
            }
        }).start();
    }

    /**
     * Shows the result of a step. With resp true, the dialog's OK advances faseTesteCelular one
     * step, or from FINALIZAR presses the next fab, then redraws. With resp false, OK keeps the
     * phase so the same step button is back for a retry, and Cancel returns to the intro screen.
     */
    public void mostraDialogoFimTeste(boolean resp) {
        AlertDialog.Builder builder;
        if (resp) {
            builder = new AlertDialog.Builder(mActivityTesteDispositivo, R.style.MyAlertDialogStyle);
            TextView inflater = new TextView(mActivityTesteDispositivo);
            builder.setTitle("Teste OK");
            inflater.setText("Teste com SUCESSO. Pressione OK para ir para o próximo passo.");
            builder.setIcon(android.R.drawable.checkbox_on_background);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // A phase not listed here, such as INICIAR, stays as it is and is only
                    // redrawn.
                    switch (faseTesteCelular) {
                        case TESTE_CELULAR_SIMCARD:
                            faseTesteCelular = TESTE_CELULAR_SINAL;
                            break;
                        case TESTE_CELULAR_SINAL:
                            faseTesteCelular = TESTE_CELULAR_CONEXAO;
                            break;
                        case TESTE_CELULAR_CONEXAO:
                            faseTesteCelular = TESTE_CELULAR_FINALIZAR;
                            break;
                        case TESTE_CELULAR_FINALIZAR:
                            mActivityTesteDispositivo.getFabProximo().performClick();
                            break;
                    }
                    verificaFaseTeste();

                    dialog.cancel();
                }
            });
            builder.setView(inflater);
            builder.show();

        } else {
            builder = new AlertDialog.Builder(mActivityTesteDispositivo, R.style.MyAlertDialogStyleError);
            TextView inflater = new TextView(mActivityTesteDispositivo);
            builder.setTitle("Teste com ERRO");
            builder.setIcon(android.R.drawable.ic_delete);
            inflater.setText("Teste com ERRO. Pressione OK para tentar este passo novamente ou CANCEL para finalizar o teste");
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    faseTesteCelular = TESTE_CELULAR_INICIAR;
                    verificaFaseTeste();
                    dialog.cancel();
                }
            });
            try {
                builder.setView(inflater);
                builder.show();
            } catch (Exception ex) {
                // provavelmente, a activity já estava finalizada
                Log.d(AppUtil.getTag(), "Deu erro ao mostrar o dialogo. Provavelmente a Activity estava finalizada.");
            }
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
