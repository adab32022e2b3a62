/*
 * Drives a one-step GPS check of a device over Bluetooth, moving an on-screen wizard through three
 * phases held in faseTesteGps: start, signal test and finish. Button handlers change the phase and
 * call verificaFaseTeste to redraw the buttons and the instruction page, while writing status and
 * dates into the shared InstallerTest and saving it through the host activity. The signal test
 * sends AT commands and then waits on aguardandoRetornoComandoTeste. That flag is cleared either
 * by mHandler, on a reply reporting more than three satellites used, or by a background thread
 * that gives up after about 343 seconds. Both sides check and clear the flag while holding the
 * mHandler lock, so only one outcome is reported.
 */
package br.com.tellenia.vtkinstaller.view_teste_dispositivo;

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

public class FragmentTesteDispGps extends Fragment {

    /**
     * Private message code for mHandler; in this class only the timeout path of the signal-test
     * thread sends it.
     */
    private static final int MOSTRA_DIALOGO_RESULTADO_TESTE = 10001 ;
    private WebView wv;
    private OnFragmentInteractionListener mListener;
    private Button btnTesteGpsIniciaTeste;
    private Button btnTesteGpsSinal;
    private Button btnTesteGpsFinalizado;
    private Button btnTesteGpsCancela;
    private ProgressDialog ringProgressDialog;
    /**
     * Set true when the signal test starts. It is read and cleared from both the handler's thread
     * and the timeout thread, hence volatile. Replies reporting satellites used are only acted on
     * while it is true.
     */
    private volatile boolean aguardandoRetornoComandoTeste;
    private InstallerTest mInstallerTest;
    private ActivityTesteDispositivo mActivityTesteDispositivo;
    /**
     * Current wizard phase, one of the three TESTE_GPS_* values; reset to TESTE_GPS_INICIAR each
     * time the view is created.
     */
    private int faseTesteGps;
    private static final int TESTE_GPS_INICIAR = 1;
    private static final int TESTE_GPS_SINAL = 2;
    private static final int TESTE_GPS_FINALIZAR = 3;
    private String mComandoTeste;
    private int mTempo;
    private int mTTF;
    private int mQtdeSinal;
    private int mDelayComandoTeste;


    public FragmentTesteDispGps() {
        // Required empty public constructor
    }

    /**
     * Hides every control, including the host's next and previous buttons, so that
     * verificaFaseTeste can then show only the ones a phase needs.
     */
    private void desabilitaBotoes(){
        btnTesteGpsIniciaTeste.setVisibility(View.INVISIBLE);
        btnTesteGpsSinal.setVisibility(View.INVISIBLE);
        btnTesteGpsFinalizado.setVisibility(View.INVISIBLE);
        btnTesteGpsCancela.setVisibility(View.INVISIBLE);
        mActivityTesteDispositivo.getFabProximo().setVisibility(View.INVISIBLE);
        mActivityTesteDispositivo.getFabAnterior().setVisibility(View.INVISIBLE);
    }
    /**
     * Redraws the controls and the WebView text for the current phase. The checks are independent
     * ifs, so a value outside the three phases leaves the screen unchanged. In the signal and
     * finish phases the host's navigation buttons stay hidden, so the user leaves only through
     * cancel or finish.
     */
    private void verificaFaseTeste() {
        if (faseTesteGps == TESTE_GPS_INICIAR) {
            desabilitaBotoes();
            btnTesteGpsIniciaTeste.setVisibility(View.VISIBLE);
            mActivityTesteDispositivo.getFabProximo().setVisibility(View.VISIBLE);
            mActivityTesteDispositivo.getFabAnterior().setVisibility(View.VISIBLE);
            String summary = "<html>\n <head></head>\n <body style=\"text-align:justify;\">\n<b>Teste de GPS.</b><br><br>No caso do teste de carros ou caminhões, sente-se no banco do motorista. <br>Neste teste será realizado apenas 1 passo que garantirá o perfeito funcionamento do módulo de GPS<br><br>Para inicar o teste pressione o botão 'INICIA TESTE GPS'.\n" +
                    " </body>\n" +
                    "</html>";
            wv.loadData(summary, "text/html; charset=utf-8", "utf-8");

        }
        if (faseTesteGps == TESTE_GPS_SINAL) {
            desabilitaBotoes();
            btnTesteGpsSinal.setVisibility(View.VISIBLE);

            btnTesteGpsCancela.setVisibility(View.VISIBLE);
            String summary = "<html>\n <head></head>\n <body style=\"text-align:justify;\">\n<b>Teste de GPS.</b>  Passo 1/1<br><br>Pressione o botão TESTA SINAL para iniciar o teste do módulo de GPS\n" +
                    " </body>\n" +
                    "</html>";
            wv.loadData(summary, "text/html; charset=utf-8", "utf-8");

        }
        if (faseTesteGps == TESTE_GPS_FINALIZAR) {
            desabilitaBotoes();
            btnTesteGpsFinalizado.setVisibility(View.VISIBLE);
            btnTesteGpsCancela.setVisibility(View.VISIBLE);
            String summary = "<html>\n <head></head>\n <body style=\"text-align:justify;\">\n<b>Teste de GPS.</b><br><br>Teste Concluído com <b>sucesso</b>!!!! Pressione o botão TESTE FINALIZADO para gravar o resultado do teste.\n" +
                    " </body>\n" +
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
        View retorno = inflater.inflate(R.layout.fragment_teste_disp_gps, container, false);

        // Assumes the host is ActivityTesteDispositivo; any other host fails this cast. The shared
        // InstallerTest comes from it and is saved through its gravaTeste.
        mActivityTesteDispositivo = (ActivityTesteDispositivo) getActivity();
        mInstallerTest = mActivityTesteDispositivo.getInstallerTest();

        faseTesteGps = TESTE_GPS_INICIAR;
        wv = retorno.findViewById(R.id.webView1);
        btnTesteGpsFinalizado = retorno.findViewById(R.id.btnTesteGpsFinalizado);
        btnTesteGpsIniciaTeste = retorno.findViewById(R.id.btnTesteGpsIniciaTeste);
        btnTesteGpsSinal = retorno.findViewById(R.id.btnTesteGpsSinal);
        btnTesteGpsCancela = retorno.findViewById(R.id.btnTesteGpsCancela);

        verificaFaseTeste();

        // Moves to the signal phase and marks the test as started with a blank end date, saving
        // before the command is sent to the device.
        btnTesteGpsIniciaTeste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faseTesteGps = TESTE_GPS_SINAL;
                verificaFaseTeste();
                mInstallerTest.setGps_test_start_date(AppUtil.obtemDataAtual());
                mInstallerTest.setGps_test_status(Constants.TESTE_INICIADO);
                mInstallerTest.setGps_test_end_date("");
                mActivityTesteDispositivo.gravaTeste();
                //Desliga GPS
                mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT("AT+CRWP=9,53,84");
            }
        });
        btnTesteGpsSinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raised before the command goes out so that a fast reply is not ignored by
                // mHandler, which checks this flag.
                aguardandoRetornoComandoTeste = true;
                ringProgressDialog = ProgressDialog.show(getContext(), getString(R.string.please_wait), "Fazendo teste de sinal de GPS. Este teste pode levar no máximo 6 minutos para terminar. O mínimo de satélites de usados no posicionamento necessários são 4.", true);

                mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT("AT+CRWP=9,53,50");

                // Timeout thread: it waits 8 s and, if no qualifying reply has come, sends the
                // $PMTK104 command twice 5 s apart, waits 10 s, then runs 16 rounds of a 10 s
                // pause, a command, another 10 s pause and a command. The total is 8 + 5 + 10 + 16
                // × 20 = 343 s, within the six minutes shown in the progress text.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(8000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Se não houver resposta, reenvia os comandos periodicamente, até 16 vezes.
                        if (aguardandoRetornoComandoTeste) {
                            mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT("AT+CRWP=9,61,$PMTK104*37");
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT("AT+CRWP=9,61,$PMTK104*37");
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The flag is checked only at the start of each round, so a success
                            // that arrives mid-round still lets that round's remaining command go
                            // out.
                            for (int x = 0; x <= 15; x++){
                                if (!aguardandoRetornoComandoTeste)
                                    break;
                                //manda mensagem para desligar o GPS
                                try {
                                    Thread.sleep(10000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT("AT+CRWP=9,53,84");
                                try {
                                    Thread.sleep(10000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT("AT+CRWP=9,53,50");
                            }
                            // handleMessage holds this same lock, so the success path and this
                            // timeout cannot both report a result; whichever clears the flag first
                            // wins.
                            synchronized (mHandler) {
                                if (aguardandoRetornoComandoTeste) {
                                    aguardandoRetornoComandoTeste = false;
                                    // Posting to mHandler moves the progress dismissal and the
                                    // dialog onto the handler's thread, since this worker thread
                                    // must not touch views.
                                    Message m = new Message();
                                    m.what = MOSTRA_DIALOGO_RESULTADO_TESTE;
                                    m.obj = false;
                                    mHandler.sendMessage(m);
                                    // Grava Status
                                    mInstallerTest.setGps_test_status(Constants.TESTE_ERRO);
                                    mInstallerTest.setGps_test_end_date(AppUtil.obtemDataAtual());
                                    mActivityTesteDispositivo.gravaTeste();
                                }
                            }
                        }
                    }
                }).start();
            }
        });
        // Records success, saves the test, restores the host's navigation buttons and advances by
        // clicking next.
        btnTesteGpsFinalizado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInstallerTest.setGps_test_status(Constants.TESTE_OK);
                mInstallerTest.setGps_test_end_date(AppUtil.obtemDataAtual());
                mActivityTesteDispositivo.gravaTeste();
                mActivityTesteDispositivo.getFabAnterior().setVisibility(View.VISIBLE);
                mActivityTesteDispositivo.getFabProximo().setVisibility(View.VISIBLE);
                mActivityTesteDispositivo.getFabProximo().performClick();
            }
        });
        // Records the test as failed with an end date, saves it, and returns the wizard to the
        // first phase.
        btnTesteGpsCancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInstallerTest.setGps_test_status(Constants.TESTE_ERRO);
                mInstallerTest.setGps_test_end_date(AppUtil.obtemDataAtual());
                mActivityTesteDispositivo.gravaTeste();
                faseTesteGps = TESTE_GPS_INICIAR;
                verificaFaseTeste();
            }
        });
        return retorno;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Shows the step result. On success, OK moves the signal phase to the finish phase, or clicks
     * the host's next button if already in the finish phase, then redraws. On error, OK keeps the
     * phase so TESTA SINAL can be pressed again, and CANCEL returns to the first phase without
     * writing any status.
     */
    public void mostraDialogoFimTeste(boolean okCanceled) {
        if (okCanceled) {
            AlertDialog.Builder builderInner = new AlertDialog.Builder(
                    mActivityTesteDispositivo, R.style.MyAlertDialogStyle);
            TextView tvDialogo = new TextView(mActivityTesteDispositivo);
            builderInner.setTitle("Teste OK");
            tvDialogo.setText("Teste com SUCESSO. Pressione OK para ir para o próximo passo.");
            builderInner.setIcon(android.R.drawable.checkbox_on_background);
            builderInner.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Teste deu certo: avança para a próxima fase
                    switch (faseTesteGps) {
                        case TESTE_GPS_SINAL:
                            faseTesteGps = TESTE_GPS_FINALIZAR;
                            break;
                        case TESTE_GPS_FINALIZAR:
                            // O teste terminou
                            mActivityTesteDispositivo.getFabProximo().performClick();
                            break;
                    }
                    verificaFaseTeste();
                    dialog.cancel();
                }
            });
            builderInner.setView(tvDialogo);
            builderInner.show();
        } else {
            AlertDialog.Builder builderInner = new AlertDialog.Builder(
                    mActivityTesteDispositivo, R.style.MyAlertDialogStyleError);
            TextView tvDialogo = new TextView(mActivityTesteDispositivo);
            builderInner.setTitle("Teste com ERRO");
            builderInner.setIcon(android.R.drawable.ic_delete);
            tvDialogo.setText("Teste com ERRO. Pressione OK para tentar este passo novamente ou CANCEL para finalizar o teste");

            builderInner.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // permanece na mesma fase para repetir o passo
                    dialog.cancel();
                }
            });
            builderInner.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // volta para a fase inicial do teste
                    faseTesteGps = TESTE_GPS_INICIAR;
                    verificaFaseTeste();
                    dialog.cancel();
                }
            });
            // A failure in show() is logged and swallowed, so the error dialog may simply not
            // appear.
            try {
                builderInner.setView(tvDialogo);
                builderInner.show();
            } catch (Exception e) {
                Log.d(AppUtil.getTag(), "Deu erro ao mostrar o dialogo. Provavelmente a Activity estava finalizada.");
            }
        }
    }
    /**
     * Exposes mHandler so that Bluetooth events with Constants.MSGBT_* codes can be posted to this
     * fragment from outside it.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. handleMessage is synchronized on this instance, the same lock the timeout
     * thread takes.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public synchronized void handleMessage(Message msg) {
            switch (msg.what) {
                // Closes any progress dialog and hands recovery to the host; the waiting flag is
                // left as it is.
                case Constants.MSGBT_CONEXAO_CAIU: // conexão bluetooth caiu
                    Log.d(AppUtil.getTag(), "Passou no conexão caiu MSGBT_CONEXAO_CAIU");
                    if (ringProgressDialog != null)
                        ringProgressDialog.dismiss();
                    mActivityTesteDispositivo.setTitle(getString(R.string.title_connected));
                    Toaster.toastLong(getString(R.string.connection_down));
                    mActivityTesteDispositivo.mostraDialogoConexaoCaiu();
                    break;
                case Constants.MSGBT_LEITURA_BT: { // leitura do bluetooth
                    String txt = (String) msg.obj;
                    Log.d(AppUtil.getTag(), " leu str bt = " + txt);
                    // Replies are normalized by AppUtil.limpaComando before prefix matching. Each
                    // prefix below is 12 characters long, so substring(12) keeps only the value
                    // after it.
                    String s = AppUtil.limpaComando(txt);
                    Log.d(AppUtil.getTag(), "Limpo=" + s);
                    // Entrou aqui é porque o conversor esta respondendo.
                    if (s.startsWith("OK/PARAM/50/") && aguardandoRetornoComandoTeste) {
                        String qtdes = s.substring(12, s.length());
                        Log.d(AppUtil.getTag(), "Satelites=" + qtdes);
                        int qtdeSatelites;
                        try {
                            qtdeSatelites = Integer.parseInt(qtdes);
                        } catch (NumberFormatException nfe) {
                            qtdeSatelites = 0;
                        }
                        if (qtdeSatelites > 3) {
                            // Cleared first so that later replies and the timeout thread both see
                            // the test as done.
                            aguardandoRetornoComandoTeste = false;
                            if (ringProgressDialog != null)
                                ringProgressDialog.dismiss();
                            mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT("AT+CRWP=9,53,52");
                            // desliga GPS nos proximos 3 segundos
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The 3 s delay runs on its own thread so that the handler's
                                    // thread is not blocked by the sleep.
                                    try {
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT("AT+CRWP=9,53,84");
                                }
                            }).start();
                            mostraDialogoFimTeste(true);
                            // The used-satellite count goes onto the shared InstallerTest but is
                            // persisted only by a later gravaTeste, such as the one in TESTE
                            // FINALIZADO.
                            int x;
                            try {
                                x = Integer.parseInt(qtdes);
                                mInstallerTest.setGps_test_sats_used(x);
                            } catch (NumberFormatException nfe) {
                                Log.d(AppUtil.getTag(), "Could not parse " + nfe);
                                mInstallerTest.setGps_test_sats_used(0);
                            }
                        } else {
                            Toaster.toastLong("Satélites usados=" + qtdes);
                        }
                    }

                    // Stored whether or not a test is waiting; the toast appears only during a
                    // test. An unparsable value stores 0.
                    if (s.startsWith("OK/PARAM/84/")) {
                        String qtdes = s.substring(12, s.length());
                        if (aguardandoRetornoComandoTeste) {
                            // Neste tela o comando deve retornar as quantidades de satélites.
                            Toaster.toastLong("Satélites visíveis=" + qtdes);
                        }
                        int x;
                        try {
                            x = Integer.parseInt(qtdes);
                            mInstallerTest.setGps_test_sats_inview(x);
                            Log.d(AppUtil.getTag(), "Setou inview=" + qtdes);
                        } catch (NumberFormatException nfe) {
                            Log.d(AppUtil.getTag(), "Could not parse " + nfe);
                            mInstallerTest.setGps_test_sats_inview(0);
                        }
                    }
                    // Stored as the time-to-fix value whenever this reply arrives, with 0 for
                    // unparsable text.
                    if (s.startsWith("OK/PARAM/52/")) {
                        String tts = s.substring(12, s.length());
                        int x;
                        try {
                            x = Integer.parseInt(tts);
                            mInstallerTest.setGps_test_ttf(x);
                        } catch (NumberFormatException nfe) {
                            Log.d(AppUtil.getTag(), "Could not parse " + nfe);
                            mInstallerTest.setGps_test_ttf(0);
                        }
                    }
                }
                break;
                // Posted only by the timeout thread with obj false. okOuNao is only logged, and
                // the dialog shown is always the error one.
                case MOSTRA_DIALOGO_RESULTADO_TESTE: {
                    boolean okOuNao = (boolean) msg.obj;
                    if (ringProgressDialog != null)
                        ringProgressDialog.dismiss();
                    Log.d(AppUtil.getTag(), "Vai mostrar dialogo=" + okOuNao);
                    // Mostra o resultado deste passo.
                    mostraDialogoFimTeste(false);
                }
                break;
            }
        }
    };

}
