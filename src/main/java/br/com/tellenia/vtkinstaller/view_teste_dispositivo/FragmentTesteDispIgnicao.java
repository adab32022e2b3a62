/*
 * Runs a guided three-step ignition check on the device connected over Bluetooth, with one web
 * view of instructions and one visible button per phase. The start button moves the phase from
 * INICIAR to DESLIGAR_VEICULO, and each step button calls executaComandoTeste, which sends a
 * command on a worker thread and waits for a reply. mHandler reads the replies on the handler
 * side: a CMDTESTE success opens a dialog whose OK advances the phase, and an error or timeout
 * records TESTE_ERRO. State is shared through aguardandoRetornoComandoTeste and the handler's
 * lock, and results go to the host activity's InstallerTest through gravaTeste.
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
import br.com.tellenia.vtkinstaller.util.Globais;

import xdroid.toaster.Toaster;

public class FragmentTesteDispIgnicao extends Fragment {

    private OnFragmentInteractionListener mListener;

    private WebView wv;
    private Button btnTesteIgnicaoIniciaTeste;
    private Button btnTesteIgnicaoVeiculoDesligado;
    private Button btnTesteIgnicaoVeiculoLigado;
    private Button btnTesteIgnicaoCancela;
    private Button btnTesteIgnicaoVeiculoDesligado2;
    private Button btnTesteIgnicaoFinalizado;

    /**
     * Host activity, assigned in onCreateView. It supplies the InstallerTest, the Bluetooth
     * connection, the next and previous FABs, gravaTeste for saving, and the connection-lost
     * dialog.
     */
    private ActivityTesteDispositivo mActivityTesteDispositivo;

    /**
     * Stays null until the first command is sent. Whichever of the reply, the timeout or a dropped
     * connection comes first dismisses it.
     */
    private ProgressDialog ringProgressDialog;

    /**
     * Shared between the handler and the worker thread in executaComandoTeste. It is true from the
     * moment a command is issued until a CMDTESTE reply or the timeout clears it. It is volatile
     * so the worker's polling loop sees the handler's write.
     */
    private volatile boolean aguardandoRetornoComandoTeste;
    /**
     * Copied from executaComandoTeste's arguments so that the anonymous Runnable can read them.
     */
    private String mComandoTeste;
    private int mDelayComandoTeste;

    /**
     * Phase values in the order the test walks them: 1 start screen, 2 and 3 and 4 the three
     * steps, 5 done. faseTesteIgnicao always holds one of these.
     */
    private static final int TESTE_IGNICAO_INICIAR = 1;
    private static final int TESTE_IGNICAO_DESLIGAR_VEICULO = 2;
    private static final int TESTE_IGNICAO_LIGAR_VEICULO = 3;
    private static final int TESTE_IGNICAO_DESLIGAR_VEICULO2 = 4;
    private static final int TESTE_IGNICAO_FINALIZAR = 5;

    private InstallerTest mInstallerTest;

    /**
     * Current phase. onCreateView resets it to TESTE_IGNICAO_INICIAR, cancel and the error
     * dialog's CANCEL reset it as well, and the success dialog advances it.
     */
    private int faseTesteIgnicao;

    /**
     * Code the worker thread posts to mHandler when its wait expires, so that the error dialog is
     * built in handleMessage.
     */
    private static final int MOSTRA_DIALOGO_RESULTADO_TESTE = 10001;

    /**
     * Returns the handler whose handleMessage processes the MSGBT_* messages below.
     */
    public Handler getHandler() {
        return mHandler;
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public synchronized void handleMessage(Message msg) {

            // Marks whether the incoming string matched any known reply. Strings that match none
            // of them are toasted as "Ret=...".
            boolean retornoValido = false;

            switch (msg.what) {

                // Conexão Bluetooth caiu.
                case Constants.MSGBT_CONEXAO_CAIU:
                    Log.d(AppUtil.getTag(), "Passou no conexão caiu MSGBT_CONEXAO_CAIU");

                    if (ringProgressDialog != null) {
                        ringProgressDialog.dismiss();
                    }
                    mActivityTesteDispositivo.setTitle(getString(R.string.title_connected));
                    Toaster.toastLong(getString(R.string.connection_down));
                    mActivityTesteDispositivo.mostraDialogoConexaoCaiu();

                    break;
                // Leu uma string do Bluetooth.
                case Constants.MSGBT_LEITURA_BT:

                    String strBT = (String) msg.obj;

                    Log.d(AppUtil.getTag(), " leu str bt = " + strBT + " ag=" + aguardandoRetornoComandoTeste);

                    // The length is checked before equals. "OK_TESTE1" has exactly 9 characters,
                    // so only that exact string is accepted here.
                    if (strBT.length() == 9) {
                        if (strBT.equals("OK_TESTE1")) {
                            retornoValido = true;
                        }
                    }

                    // Accepts a two-character string equal to the R.string.ok resource.
                    if (strBT.length() == 2) {
                        if (strBT.equals(getString(R.string.ok))) {
                            retornoValido = true;
                        }
                    }

                    // Se na resposta houver o init IMEI forçamos a atualização do IMEI que será salvo.
                    if (strBT.length() >= 27) {
                        // The length of at least 27 keeps both substring calls in range. The
                        // prefix "OK/PARAM/69/" is 12 characters long, so substring(12, 27) takes
                        // the next 15 characters as the device code stored in Globais.
                        if (strBT.substring(0, 12).equals("OK/PARAM/69/")) {
                            Globais.getInstance().setDevice_code(strBT.substring(12, 27));
                            Log.d(AppUtil.getTag(), "Pegou imei=" + Globais.getDevice_code());
                            retornoValido = true;
                        }
                    }

                    // CMDTESTE replies count only while a command is pending. A late reply after
                    // the timeout is not handled here, but it still starts with "+RET:" and so it
                    // is not toasted.
                    if (aguardandoRetornoComandoTeste) {

                        if (strBT.length() >= 16) {
                            // "+RET:OK/CMDTESTE" is 16 characters long. Success is not saved at
                            // this point; only the finalize button writes TESTE_OK.
                            if (strBT.substring(0, 16).equals("+RET:OK/CMDTESTE")) {
                                if (ringProgressDialog != null) {
                                    ringProgressDialog.dismiss();
                                }
                                mostraDialogoFimTeste(true);
                                aguardandoRetornoComandoTeste = false;
                                Log.d(AppUtil.getTag(), "Teste IGNICAO INALTERADA OK");
                                retornoValido = true;
                            }
                        }

                        if (strBT.length() >= 18) {
                            // "+RET:ERRO/CMDTESTE" is 18 characters long. The error status and end
                            // date are saved right away, before the user decides on the dialog
                            // whether to retry or cancel.
                            if (strBT.substring(0, 18).equals("+RET:ERRO/CMDTESTE")) {
                                if (ringProgressDialog != null) {
                                    ringProgressDialog.dismiss();
                                }
                                mostraDialogoFimTeste(false);
                                aguardandoRetornoComandoTeste = false;
                                mInstallerTest.setIgnition_test_status(Constants.TESTE_ERRO);
                                mInstallerTest.setIgnition_test_end_date(AppUtil.obtemDataAtual());
                                mActivityTesteDispositivo.gravaTeste();
                                Log.d(AppUtil.getTag(), "Teste IGNICAO alterada ERRO");
                                retornoValido = true;
                            }
                        }
                    }

                    // Toaser a resposta, desde que não tenha reconhecido nenhum retorno.
                    if (!retornoValido) {
                        // Any other string longer than 5 characters that starts with "+RET:" is
                        // accepted silently. A bare "+RET:" of exactly 5 characters fails the > 5
                        // test and gets toasted.
                        if (strBT.length() > 5) if (strBT.substring(0, 5).equals("+RET:")) {
                            retornoValido = true;
                        }
                    }
                    if (!retornoValido) {
                        Toaster.toastLong("Ret=" + strBT);
                    }

                    break;

                case MOSTRA_DIALOGO_RESULTADO_TESTE:

                    // The timeout path is the only sender and always posts false here. The error
                    // dialog is shown in either case.
                    boolean mostraOK = (boolean) msg.obj;

                    Log.d(AppUtil.getTag(), "Vai mostrar dialogo=" + mostraOK);

                    mostraDialogoFimTeste(false);

                    break;
            }
        }
    };

    public FragmentTesteDispIgnicao() {
        // Required empty public constructor
    }


    /**
     * Hides all six step buttons and both FABs, so that each phase in verificaFaseTeste starts
     * from a blank slate and shows only its own controls.
     */
    private void desabilitaBotoes() {
        btnTesteIgnicaoIniciaTeste.setVisibility(View.INVISIBLE);
        btnTesteIgnicaoVeiculoDesligado.setVisibility(View.INVISIBLE);
        btnTesteIgnicaoVeiculoLigado.setVisibility(View.INVISIBLE);
        btnTesteIgnicaoVeiculoDesligado2.setVisibility(View.INVISIBLE);
        btnTesteIgnicaoFinalizado.setVisibility(View.INVISIBLE);
        btnTesteIgnicaoCancela.setVisibility(View.INVISIBLE);
        mActivityTesteDispositivo.getFabProximo().setVisibility(View.INVISIBLE);
        mActivityTesteDispositivo.getFabAnterior().setVisibility(View.INVISIBLE);
    }

    /**
     * The phase values are distinct, so at most one block runs. INICIAR shows the start button and
     * the navigation FABs. Every other phase shows its own button plus cancel and keeps the FABs
     * hidden, which keeps the user on this page until the test ends or is cancelled.
     */
    private void verificaFaseTeste() {

        if (faseTesteIgnicao == TESTE_IGNICAO_INICIAR) {
            desabilitaBotoes();
            btnTesteIgnicaoIniciaTeste.setVisibility(View.VISIBLE);
            mActivityTesteDispositivo.getFabProximo().setVisibility(View.VISIBLE);
            mActivityTesteDispositivo.getFabAnterior().setVisibility(View.VISIBLE);
            // The HTML is passed inline with a UTF-8 MIME type and encoding, so that accented
            // Portuguese characters display correctly.
            wv.loadData("<html>\n" +
                    " <head></head>\n" +
                    " <body style=\"text-align:justify;\">\n"
                    + "<b>Teste de Ignicao.</b><br><br>"
                    + "No caso do teste de carros ou caminhões, "
                    + "sente-se no banco do motorista. <br>Neste teste serão realizados 5 passos que "
                    + "garantirão o perfeito funcionamento da instalação da Ignição<br><br>"
                    + "Para inicar o teste pressione o botão 'INICIA TESTE IGNIÇÃO'.\n"
                    +
                    " </body>\n" +
                    "</html>", "text/html; charset=utf-8", "utf-8");
        }

        if (faseTesteIgnicao == TESTE_IGNICAO_DESLIGAR_VEICULO) {
            desabilitaBotoes();
            btnTesteIgnicaoVeiculoDesligado.setVisibility(View.VISIBLE);
            btnTesteIgnicaoCancela.setVisibility(View.VISIBLE);
            wv.loadData("<html>\n" +
                    " <head></head>\n" +
                    " <body style=\"text-align:justify;\">\n"
                    + "<b>Teste de Ignicao.</b>  Passo 1/3<br><br>"
                    + "<b>Desligue a ignição</b> do Veículo e pressione o botão VEÍCULO DESLIGADO."
                        + " Não toque na ignição até o término do teste." +
                    "\n" +
                    " </body>\n" +
                    "</html>", "text/html; charset=utf-8", "utf-8");
        }

        if (faseTesteIgnicao == TESTE_IGNICAO_LIGAR_VEICULO) {
            desabilitaBotoes();
            btnTesteIgnicaoVeiculoLigado.setVisibility(View.VISIBLE);
            btnTesteIgnicaoCancela.setVisibility(View.VISIBLE);
            wv.loadData("<html>\n" +
                    " <head></head>\n" +
                    " <body style=\"text-align:justify;\">\n"
                    + "<b>Teste de Ignicao.</b>  Passo 2/3<br><br>"
                    + "<b>Acione a ignição</b>, ligando o motor do veículo. "
                    + "Em seguida, pressione o botão VEÍCULO LIGADO. Após o motor entrar em funcionamento,"
                        + " não toque na ignição até o término do teste\n" +
                    " </body>\n" +
                    "</html>", "text/html; charset=utf-8", "utf-8");
        }

        if (faseTesteIgnicao == TESTE_IGNICAO_DESLIGAR_VEICULO2) {
            desabilitaBotoes();
            btnTesteIgnicaoVeiculoDesligado2.setVisibility(View.VISIBLE);
            btnTesteIgnicaoCancela.setVisibility(View.VISIBLE);
            wv.loadData("<html>\n" +
                    " <head></head>\n" +
                    " <body style=\"text-align:justify;\">\n"
                    + "<b>Teste de Ignicao.</b>  Passo 3/3<br><br>"
                    + "<b>Desligue a ignição</b> do veículo. Em seguida, pressione o botão VEÍCULO DESLIGADO.\n"  +
                    " </body>\n" +
                    "</html>", "text/html; charset=utf-8", "utf-8");
        }

        if (faseTesteIgnicao == TESTE_IGNICAO_FINALIZAR) {
            desabilitaBotoes();
            btnTesteIgnicaoFinalizado.setVisibility(View.VISIBLE);
            btnTesteIgnicaoCancela.setVisibility(View.VISIBLE);
            wv.loadData("<html>\n" +
                    " <head></head>\n" +
                    " <body style=\"text-align:justify;\">\n"
                    + "<b>Teste de Ignicao.</b><br><br>"
                    + "Teste Concluído com <b>sucesso</b>!!!! "
                    + "Pressione o botão TESTE FINALIZADO para gravar o resultado do teste.\n"  +
                    " </body>\n" +
                    "</html>", "text/html; charset=utf-8", "utf-8");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container, because the fragment machinery adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_teste_disp_ignicao, container, false);

        // Assumes the host is an ActivityTesteDispositivo; any other host throws a
        // ClassCastException here.
        mActivityTesteDispositivo = (ActivityTesteDispositivo) getActivity();
        mInstallerTest = mActivityTesteDispositivo.getInstallerTest();

        // Each time the view is recreated, the test restarts at the start screen, whatever step it
        // was on before.
        faseTesteIgnicao = TESTE_IGNICAO_INICIAR;

        wv = rootView.findViewById(R.id.webView1);

        // These field-to-ID pairings decide which on-screen button triggers which step. The IDs
        // come from a shared layout and are used as they stand.
        btnTesteIgnicaoFinalizado = rootView.findViewById(R.id.btnTesteGpsFinalizado);
        btnTesteIgnicaoIniciaTeste = rootView.findViewById(R.id.btnTesteGpsIniciaTeste);
        btnTesteIgnicaoVeiculoDesligado = rootView.findViewById(R.id.btnTesteCelularSimcard);
        btnTesteIgnicaoVeiculoLigado = rootView.findViewById(R.id.btnTesteBloqueioLigarVeiculo2);
        btnTesteIgnicaoVeiculoDesligado2 = rootView.findViewById(R.id.btnTesteBloqueioDesligarVeiculo);

        btnTesteIgnicaoCancela = rootView.findViewById(R.id.btnTesteBloqueioCancela);

        // Must run after every button is bound, since desabilitaBotoes touches all of them.
        verificaFaseTeste();

        btnTesteIgnicaoIniciaTeste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Moves to step 1, then records a fresh start date, sets the status to started and
                // clears the end date. This way a rerun does not keep the previous end time.
                faseTesteIgnicao = TESTE_IGNICAO_DESLIGAR_VEICULO;

                verificaFaseTeste();

                mInstallerTest.setIgnition_test_start_date(AppUtil.obtemDataAtual());
                mInstallerTest.setIgnition_test_status(Constants.TESTE_INICIADO);
                mInstallerTest.setIgnition_test_end_date("");
                mActivityTesteDispositivo.gravaTeste();
            }
        });

        btnTesteIgnicaoVeiculoDesligado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog appears at once, and the command goes out after 3000 ms.
                executaComandoTeste("Testando ignicao desligada...", "AT+CRWP=9,89,10,0", 3000);
            }
        });

        btnTesteIgnicaoVeiculoLigado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executaComandoTeste("Testando ignicao ligada...", "AT+CRWP=9,89,10,1", 3000);
            }
        });

        btnTesteIgnicaoVeiculoDesligado2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same command string as step 1. The handler tells the steps apart only
                // by faseTesteIgnicao.
                executaComandoTeste("Testando ignicao desligada...", "AT+CRWP=9,89,10,0", 3000);
            }
        });

        btnTesteIgnicaoFinalizado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grava o teste.
                mInstallerTest.setIgnition_test_status(Constants.TESTE_OK);
                // Overall success is recorded only here, after all three steps have passed through
                // the success dialog.
                mInstallerTest.setIgnition_test_end_date(AppUtil.obtemDataAtual());
                mActivityTesteDispositivo.gravaTeste();

                // The FABs are made visible again because desabilitaBotoes hid them. The click on
                // the next FAB then leaves this page.
                mActivityTesteDispositivo.getFabAnterior().setVisibility(View.VISIBLE);
                mActivityTesteDispositivo.getFabProximo().setVisibility(View.VISIBLE);
                mActivityTesteDispositivo.getFabProximo().performClick();
            }
        });

        btnTesteIgnicaoCancela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling at any step saves TESTE_ERRO with an end date, then redraws the start
                // screen.
                faseTesteIgnicao = TESTE_IGNICAO_INICIAR;
                // Grava o teste.
                mInstallerTest.setIgnition_test_status(Constants.TESTE_ERRO);
                mInstallerTest.setIgnition_test_end_date(AppUtil.obtemDataAtual());
                mActivityTesteDispositivo.gravaTeste();
                verificaFaseTeste();
            }
        });

        return rootView;
    }

    /**
     * Stores the command and delay, shows a progress dialog and starts a worker thread. The worker
     * sleeps mTempoEspera ms, sends the command, then polls the flag once per second. The worst
     * case is 3000 + 12 × 1000 ms, about 15 s, before the timeout fires.
     */
    public void executaComandoTeste(String mensagem, String comando, int mTempoEspera) {

        mComandoTeste = comando;
        mDelayComandoTeste = mTempoEspera;

        // An indeterminate progress dialog, shown on the calling thread before the worker starts.
        ringProgressDialog = ProgressDialog.show(getContext(), getString(R.string.please_wait),
                mensagem, true);

        // Set before the thread starts, so that even a very fast reply finds the flag already
        // true.
        aguardandoRetornoComandoTeste = true;

        Thread threadComandosTeste = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Aguarda o tempo de espera em milisegundos antes de enviar o comando.
                    Thread.sleep(mDelayComandoTeste);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Enviar o comando de teste.
                mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT(
                        mComandoTeste);

                // Se não receber uma resposta válida em cerca de 12 segundos cancela o teste.
                int contador = 0;
                // contador runs from 0 through 11, which gives at most 12 one-second sleeps. The
                // loop exits early once the handler clears the flag.
                while (contador <= 11 && aguardandoRetornoComandoTeste) {
                    contador++;

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Takes the same lock as handleMessage, so a reply that arrives at this moment is
                // either fully handled first or blocked until the timeout has finished.
                synchronized (mHandler) {
                    if (aguardandoRetornoComandoTeste) {
                        aguardandoRetornoComandoTeste = false;

                        if (ringProgressDialog != null) {
                            ringProgressDialog.dismiss();
                        }

                        // Mostra resultado teste.
                        Message timeOutTesteMessage = new Message();
                        timeOutTesteMessage.what = MOSTRA_DIALOGO_RESULTADO_TESTE;
                        timeOutTesteMessage.obj = false;
                        mHandler.sendMessage(timeOutTesteMessage);

                        // Saves the timeout as TESTE_ERRO, just as an explicit ERRO reply does.
                        mInstallerTest.setIgnition_test_status(Constants.TESTE_ERRO);
                        mInstallerTest.setIgnition_test_end_date(AppUtil.obtemDataAtual());
                        mActivityTesteDispositivo.gravaTeste();
                    }
                }
            }
        });
        threadComandosTeste.start();
    }

    /**
     * With mOK true, it shows a success dialog whose OK advances the phase. Otherwise it shows an
     * error dialog: OK retries the current step and CANCEL returns to the start screen.
     */
    public void mostraDialogoFimTeste(boolean mOK) {
        // Mostra mensage resultado teste.
        if (mOK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivityTesteDispositivo, R.style.MyAlertDialogStyle);
            TextView textview = new TextView(mActivityTesteDispositivo);

            builder.setTitle("Teste OK");
            textview.setText("Teste com SUCESSO. Pressione OK para ir para o próximo passo.");
            builder.setIcon(android.R.drawable.checkbox_on_background);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Advances 2 to 3, 3 to 4 and 4 to 5. In FINALIZAR it leaves the page through
                    // the next FAB; the redraw below then repaints whatever phase results.
                    switch (faseTesteIgnicao) {
                        case TESTE_IGNICAO_DESLIGAR_VEICULO:
                            faseTesteIgnicao = TESTE_IGNICAO_LIGAR_VEICULO;
                            break;
                        case TESTE_IGNICAO_LIGAR_VEICULO:
                            faseTesteIgnicao = TESTE_IGNICAO_DESLIGAR_VEICULO2;
                            break;
                        case TESTE_IGNICAO_DESLIGAR_VEICULO2:
                            faseTesteIgnicao = TESTE_IGNICAO_FINALIZAR;
                            break;
                        case TESTE_IGNICAO_FINALIZAR:
                            mActivityTesteDispositivo.getFabProximo().performClick();
                            break;
                    }

                    verificaFaseTeste();

                    dialog.cancel();
                }
            });

            builder.setView(textview);
            builder.show();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivityTesteDispositivo, R.style.MyAlertDialogStyleError);
            TextView textview = new TextView(mActivityTesteDispositivo);

            builder.setTitle("Teste com ERRO");
            builder.setIcon(android.R.drawable.ic_delete);
            textview.setText("Teste com ERRO. Pressione OK para tentar este passo novamente ou CANCEL para finalizar o teste");

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Leaves the phase unchanged, so the same step button is still visible and the
                    // user can press it again to retry.
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing is saved here, because both paths that open this dialog (the ERRO
                    // reply and the timeout) have already saved TESTE_ERRO.
                    faseTesteIgnicao = TESTE_IGNICAO_INICIAR;
                    verificaFaseTeste();
                    dialog.cancel();
                }
            });

            // show() can throw if the activity has gone away by the time the reply or timeout
            // arrives. The exception is caught and logged, and the phase is left as it is.
            try {
                builder.setView(textview);
                builder.show();
            } catch (Exception e) {
                // Nao foi possivel mostrar o dialogo; apenas registra no log.
                Log.d(AppUtil.getTag(), "Deu erro ao mostrar o dialogo. Provavelmente a Activity estava finalizada.");
            }
        }
    }

    /**
     * The type of the mListener field. It declares a single callback that takes a Uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
