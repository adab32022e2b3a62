/*
 * Runs a step-by-step vehicle blocking test as a fragment hosted by ActivityTesteDispositivo.
 * faseTesteBloqueio holds the current step, verificaFaseTeste redraws the buttons and WebView text
 * for that step, and button clicks move it forward. Steps that need an answer from the device call
 * executaComandoTeste. It shows a progress dialog, sends a command over the activity's Bluetooth
 * connection on a worker thread, and polls aguardandoRetornoComandoTeste until mHandler sees a
 * +RET reply or the wait runs out. Results are written into the activity's InstallerTest and saved
 * through gravaTeste.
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

public class FragmentTesteDispBloqueio extends Fragment {

    private OnFragmentInteractionListener mListener;
    private Button btnTesteBloqueioDesbloquearVeiculo;
    private Button btnTesteBloqueioFinalizado;
    private Button btnTesteBloqueioCancela;
    private Button btnTesteBloqueioIniciaTeste;
    private Button btnTesteBloqueioBloquearVeiculo;
    private Button btnTesteBloqueioLigarVeiculo;
    private Button btnTesteBloqueioLigarVeiculo2;
    private Button btnTesteBloqueioDesligarVeiculo;
    /**
     * Current step, one of the TESTE_BLOQUEIO_* values 1 to 7. Several listeners advance it with
     * ++, which relies on these values being consecutive in step order.
     */
    private int faseTesteBloqueio;
    private static final int TESTE_BLOQUEIO_INICIAR = 1;
    private static final int TESTE_BLOQUEIO_LIGAR_VEICULO = 2;
    private static final int TESTE_BLOQUEIO_BLOQUEAR_VEICULO = 3;
    private static final int TESTE_BLOQUEIO_DESBLOQUEAR_VEICULO = 4;
    private static final int TESTE_BLOQUEIO_LIGAR_VEICULO2 = 5;
    private static final int TESTE_BLOQUEIO_DESLIGAR_VEICULO = 6;
    private static final int TESTE_BLOQUEIO_FINALIZAR = 7;
    /**
     * Private message code for mHandler, used by the timeout path so the failure dialog is built
     * on the handler's thread rather than on the worker thread.
     */
    private static final int MOSTRA_DIALOGO_RESULTADO_TESTE = 10001;
    private WebView wv;
    /**
     * The command and the pre-send delay are stored in fields so the worker thread started by
     * executaComandoTeste can read them.
     */
    private String mComandoTeste;
    private ProgressDialog ringProgressDialog;
    private ActivityTesteDispositivo mActivityTesteDispositivo;
    private InstallerTest mInstallerTest;
    private int mDelayComandoTeste;
    /**
     * True while a sent command waits for its +RET reply. It is volatile because the worker thread
     * polls it while the handler and the button listeners clear it.
     */
    private volatile boolean aguardandoRetornoComandoTeste;


    // The Handler that gets information back from the other threads
    private final Handler mHandler = new Handler() {

        // The method is synchronized on this Handler, the same lock the timeout block in
        // executaComandoTeste takes. Clearing the flag on a reply and checking it on timeout
        // therefore cannot interleave, and only one of them handles a given wait.
        @Override
        public synchronized void handleMessage(Message msg) {

            switch (msg.what) {

                // Conexão Bluetooth caiu
                case Constants.MSGBT_CONEXAO_CAIU: {
                    // Closes any pending progress dialog before the activity shows its
                    // connection-lost dialog, so the wait indicator is not left on screen.
                    Log.d(AppUtil.getTag(),"Passou no conexão caiu MSGBT_CONEXAO_CAIU");
                    if(ringProgressDialog != null )
                        ringProgressDialog.dismiss();

                    mActivityTesteDispositivo.setTitle(getString(R.string.title_connected));
                    Toaster.toastLong(getString(R.string.connection_down));
                    mActivityTesteDispositivo.mostraDialogoConexaoCaiu();
                    break;
                }
                // Leitura de texto recebido pelo Bluetooth
                case Constants.MSGBT_LEITURA_BT: {
                    String strBT = (String) msg.obj;
                    // Every received line is toasted as "Ret=..." unless one of the checks below
                    // recognizes it.
                    boolean mostraMsgToast = true;

                    Log.d(AppUtil.getTag()," leu str bt = " + strBT);

                    // The length checks guard each equals or substring call. "OK_TESTE1" is nine
                    // characters, and the ok string resource is compared only when the text is two
                    // characters long.
                    if(strBT.length() == 9) {
                        if(strBT.equals("OK_TESTE1")) {
                            mostraMsgToast = false;
                        }
                    }

                    if(strBT.length() == 2) {
                        if(strBT.equals(getString(R.string.ok))) {
                            mostraMsgToast = false;
                        }
                    }

                    // Replies count only while a command from executaComandoTeste is waiting;
                    // otherwise they fall through to the toast filter below.
                    if(aguardandoRetornoComandoTeste) {

                        // Example: "+RET:OK/CMDTESTE" followed by anything is at least 16
                        // characters and matches here, giving the success dialog whose OK advances
                        // the step. Nothing is saved on success; the record is saved only when
                        // TESTE FINALIZADO is pressed.
                        if(strBT.length() >= 16) {
                            if(strBT.substring(0,16).equals("+RET:OK/CMDTESTE")) {
                                if(ringProgressDialog != null )
                                    ringProgressDialog.dismiss();
                                mostraDialogoFimTeste(true);
                                aguardandoRetornoComandoTeste = false;
                                mostraMsgToast = false;
                                Log.d(AppUtil.getTag(),"Teste IGNICAO INALTERADA OK");
                            }
                        }

                        // The error prefix is exactly 18 characters. A match marks the block test
                        // TESTE_ERRO with an end date and saves it immediately, then shows the
                        // retry-or-cancel dialog.
                        if(strBT.length() >= 18) {
                            if(strBT.substring(0,18).equals("+RET:ERRO/CMDTESTE")) {
                                if(ringProgressDialog != null )
                                    ringProgressDialog.dismiss();
                                mostraDialogoFimTeste(false);
                                aguardandoRetornoComandoTeste = false;
                                mostraMsgToast = false;
                                mInstallerTest.setBlock_test_status(Constants.TESTE_ERRO);
                                mInstallerTest.setBlock_test_end_date(AppUtil.obtemDataAtual());
                                mActivityTesteDispositivo.gravaTeste();
                                Log.d(AppUtil.getTag(),"Teste IGNICAO alterada ERRO");
                            }
                        }
                    }

                    // Any other line longer than five characters that starts with "+RET:" is
                    // dropped without a toast, for example a reply that arrives after the wait has
                    // timed out.
                    if(mostraMsgToast) {
                        if(strBT.length() > 5) {
                            if(strBT.substring(0, 5).equals("+RET:")) {
                                mostraMsgToast = false;
                            }
                        }
                    }

                    if(mostraMsgToast) {
                        Toaster.toastLong("Ret=" + strBT);
                    }

                    break;
                }

                // Posted by the timeout path, which always sends false. The failure dialog is
                // shown in every case, and msg.obj is only logged.
                case MOSTRA_DIALOGO_RESULTADO_TESTE : {
                    boolean deuCerto = (boolean) msg.obj;
                    Log.d(AppUtil.getTag(),"Vai mostrar dialogo=" + deuCerto);
                    mostraDialogoFimTeste(false);
                    break;
                }

            }
        }
    };

    /**
     * Returns the handler whose cases process connection-lost and received-text messages for this
     * fragment.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Hides all eight step buttons plus the activity's next and previous buttons. Each branch of
     * verificaFaseTeste calls this first and then shows only what its step needs.
     */
    private void desabilitaBotoes() {
        btnTesteBloqueioIniciaTeste.setVisibility(View.INVISIBLE);
        btnTesteBloqueioLigarVeiculo.setVisibility(View.INVISIBLE);
        btnTesteBloqueioBloquearVeiculo.setVisibility(View.INVISIBLE);
        btnTesteBloqueioDesbloquearVeiculo.setVisibility(View.INVISIBLE);
        btnTesteBloqueioLigarVeiculo2.setVisibility(View.INVISIBLE);
        btnTesteBloqueioDesligarVeiculo.setVisibility(View.INVISIBLE);
        btnTesteBloqueioFinalizado.setVisibility(View.INVISIBLE);
        btnTesteBloqueioCancela.setVisibility(View.INVISIBLE);
        mActivityTesteDispositivo.getFabProximo().setVisibility(View.INVISIBLE);
        mActivityTesteDispositivo.getFabAnterior().setVisibility(View.INVISIBLE);
    }

    /**
     * At step 1 this shows the start button and the navigation buttons. For steps 2 to 7 it shows
     * that step's single action button plus cancel. Each branch also loads its HTML instructions
     * into the WebView. A value outside 1 to 7 matches no branch and leaves the screen unchanged,
     * and next and previous stay hidden from step 2 onward.
     */
    private void verificaFaseTeste() {

        if(faseTesteBloqueio == TESTE_BLOQUEIO_INICIAR) {
            desabilitaBotoes();
            btnTesteBloqueioIniciaTeste.setVisibility(View.VISIBLE);
            mActivityTesteDispositivo.getFabProximo().setVisibility(View.VISIBLE);
            mActivityTesteDispositivo.getFabAnterior().setVisibility(View.VISIBLE);

            String mTexto = "<html>\n"
                    + " <head></head>\n"
                    + " <body style=\"text-align:justify;\">\n"
                    + "<b>Teste de Bloqueio.</b><br><br>No caso do teste de carros ou caminhões, sente-se no banco do motorista. <br>Neste teste serão realizados 5 passos que garantirão o perfeito funcionamento da instalação do bloqueio<br><br>Para inicar o teste pressione o botão 'INICIA TESTE BLOQUEIO'.\n"
                    + " </body>\n"
                    + "</html>";
            // The MIME type carries the charset so the accented Portuguese text is decoded as
            // UTF-8.
            wv.loadData(mTexto,"text/html; charset=utf-8","utf-8");
        }

        if(faseTesteBloqueio == TESTE_BLOQUEIO_LIGAR_VEICULO) {
            desabilitaBotoes();
            btnTesteBloqueioLigarVeiculo.setVisibility(View.VISIBLE);
            btnTesteBloqueioCancela.setVisibility(View.VISIBLE);

            String mTexto = "<html>\n"
                    + " <head></head>\n"
                    + " <body style=\"text-align:justify;\">\n"
                    + "<b>Teste de Bloqueio.</b>  Passo 1/5<br><br><b>Acione a Ignição</b> do veículo, ligando o motor. Em seguida pressione o botão VEÍCULO LIGADO\n"
                    + " </body>\n"
                    + "</html>";
            wv.loadData(mTexto,"text/html; charset=utf-8","utf-8");
        }

        if(faseTesteBloqueio == TESTE_BLOQUEIO_BLOQUEAR_VEICULO) {
            desabilitaBotoes();
            btnTesteBloqueioBloquearVeiculo.setVisibility(View.VISIBLE);
            btnTesteBloqueioCancela.setVisibility(View.VISIBLE);

            String mTexto = "<html>\n"
                    + " <head></head>\n"
                    + " <body style=\"text-align:justify;\">\n"
                    + "<b>Teste de Bloqueio.</b>  Teste 2/5<br><br>Pressionando o botão BLOQUEAR VEÍCULO, o motor do veículo será desligado pelo rastreador.\n"
                    + " </body>\n"
                    + "</html>";
            wv.loadData(mTexto,"text/html; charset=utf-8","utf-8");
        }

        if(faseTesteBloqueio == TESTE_BLOQUEIO_DESBLOQUEAR_VEICULO) {
            desabilitaBotoes();
            btnTesteBloqueioDesbloquearVeiculo.setVisibility(View.VISIBLE);
            btnTesteBloqueioCancela.setVisibility(View.VISIBLE);

            String mTexto = "<html>\n"
                    + " <head></head>\n"
                    + " <body style=\"text-align:justify;\">\n"
                    + "<b>Teste de Bloqueio.</b>  Passo 3/5<br><br>Pressionando o botão DESBLOQUEAR O VEÍCULO, fará que o rastreador desligue o bloqueio.\n"
                    + " </body>\n"
                    + "</html>";
            wv.loadData(mTexto,"text/html; charset=utf-8","utf-8");
        }

        if(faseTesteBloqueio == TESTE_BLOQUEIO_LIGAR_VEICULO2) {
            desabilitaBotoes();
            btnTesteBloqueioLigarVeiculo2.setVisibility(View.VISIBLE);
            btnTesteBloqueioCancela.setVisibility(View.VISIBLE);

            String mTexto = "<html>\n"
                    + " <head></head>\n"
                    + " <body style=\"text-align:justify;\">\n"
                    + "<b>Teste de Bloqueio.</b>  Passo 4/5<br><br><b>Acione a ignição</b>, ligando o motor do veículo. Em seguida, pressione o botão VEÍCULO LIGADO. Após o motor entrar em funcionamento, não toque na ignição até o término do teste\n"
                    + " </body>\n"
                    + "</html>";
            wv.loadData(mTexto,"text/html; charset=utf-8","utf-8");
        }

        if(faseTesteBloqueio == TESTE_BLOQUEIO_DESLIGAR_VEICULO) {
            desabilitaBotoes();
            btnTesteBloqueioDesligarVeiculo.setVisibility(View.VISIBLE);
            btnTesteBloqueioCancela.setVisibility(View.VISIBLE);

            String mTexto = "<html>\n"
                    + " <head></head>\n"
                    + " <body style=\"text-align:justify;\">\n"
                    + "<b>Teste de Bloqueio.</b>  Passo 5/5<br><br><b>Desligue a ignição</b> do veículo. Em seguida, pressione o botão VEÍCULO DESLIGADO.\n"
                    + " </body>\n"
                    + "</html>";
            wv.loadData(mTexto,"text/html; charset=utf-8","utf-8");
        }

        if(faseTesteBloqueio == TESTE_BLOQUEIO_FINALIZAR) {
            desabilitaBotoes();
            btnTesteBloqueioFinalizado.setVisibility(View.VISIBLE);
            btnTesteBloqueioCancela.setVisibility(View.VISIBLE);

            String mTexto = "<html>\n"
                    + " <head></head>\n"
                    + " <body style=\"text-align:justify;\">\n"
                    + "<b>Teste de Bloqueio.</b><br><br>Teste Concluído com <b>sucesso</b>!!!! Pressione o botão TESTE FINALIZADO para gravar o resultado do teste.\n"
                    + " </body>\n"
                    + "</html>";
            wv.loadData(mTexto,"text/html; charset=utf-8","utf-8");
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
        View rootView = inflater.inflate(R.layout.fragment_teste_disp_bloqueio, container, false);
        // Requires the host activity to be ActivityTesteDispositivo. Its InstallerTest is the
        // record that every result below is written to.
        mActivityTesteDispositivo = (ActivityTesteDispositivo) getActivity();
        mInstallerTest = mActivityTesteDispositivo.getInstallerTest();

        // Each newly created view starts at the first step, so a recreated view begins the test
        // again from the start screen.
        faseTesteBloqueio = TESTE_BLOQUEIO_INICIAR;

        wv = rootView.findViewById(R.id.webView1);

        btnTesteBloqueioDesbloquearVeiculo = rootView.findViewById(R.id.btnTesteCelularConexao);
        btnTesteBloqueioFinalizado = rootView.findViewById(R.id.btnTesteGpsFinalizado);
        btnTesteBloqueioIniciaTeste = rootView.findViewById(R.id.btnTesteGpsIniciaTeste);
        btnTesteBloqueioBloquearVeiculo = rootView.findViewById(R.id.btnTesteCelularSinal);
        btnTesteBloqueioLigarVeiculo = rootView.findViewById(R.id.btnTesteCelularSimcard);
        btnTesteBloqueioLigarVeiculo2 = rootView.findViewById(R.id.btnTesteBloqueioLigarVeiculo2);
        btnTesteBloqueioDesligarVeiculo = rootView.findViewById(R.id.btnTesteBloqueioDesligarVeiculo);
        btnTesteBloqueioCancela = rootView.findViewById(R.id.btnTesteBloqueioCancela);

        // Verifica o status atual do teste e exibe os botões e a mensagem correta.
        verificaFaseTeste();

        // Starting records the start date and TESTE_INICIADO, clears any previous end date, saves,
        // and moves to the first ignition-on step.
        btnTesteBloqueioIniciaTeste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                faseTesteBloqueio = TESTE_BLOQUEIO_LIGAR_VEICULO;
                verificaFaseTeste();
                mInstallerTest.setBlock_test_start_date(AppUtil.obtemDataAtual());
                mInstallerTest.setBlock_test_status(Constants.TESTE_INICIADO);
                mInstallerTest.setBlock_test_end_date("");
                mActivityTesteDispositivo.gravaTeste();

            }
        });

        // Waits 4000 ms before sending, then needs a +RET reply. Confirming the success dialog
        // moves to the block step.
        btnTesteBloqueioLigarVeiculo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                executaComandoTeste("Testando ignicao ligada...","AT+CRWP=9,89,10,1",4000);
            }
        });

        // Blocking sends its command with no delay and does not wait for a reply. The progress
        // dialog is closed and the flag cleared at once, so the worker thread stops polling within
        // about a second and skips the timeout error. The installer then confirms what they saw:
        // SIM advances to the unblock step, while NÃO redraws the same step for another try.
        btnTesteBloqueioBloquearVeiculo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                executaComandoTeste("Bloqueando o veículo...","AT+CRWP=9,71,1,1",0);
                ringProgressDialog.dismiss();
                aguardandoRetornoComandoTeste = false;

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivityTesteDispositivo, 0);
                TextView mensagem = new TextView(mActivityTesteDispositivo);
                builder.setTitle("Teste de Bloqueio");
                mensagem.setText("O Veículo foi desligado pelo rastreador?");
                builder.setIcon(android.R.drawable.ic_menu_help);
                builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        faseTesteBloqueio++;
                        verificaFaseTeste();
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        verificaFaseTeste();
                        dialog.cancel();
                    }
                });
                builder.setView(mensagem);
                builder.show();
            }
        });

        // Unblocking also sends without waiting for a reply and moves straight on to the second
        // ignition-on step, with no confirmation dialog.
        btnTesteBloqueioDesbloquearVeiculo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                executaComandoTeste("Desbloqueando o veículo...","AT+CRWP=9,71,1,0",0);
                ringProgressDialog.dismiss();
                aguardandoRetornoComandoTeste = false;
                faseTesteBloqueio++;
                verificaFaseTeste();
            }
        });

        // Same command and delay as the first ignition-on step. The success dialog's table maps
        // this step to the ignition-off step.
        btnTesteBloqueioLigarVeiculo2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                executaComandoTeste("Testando ignicao ligada...","AT+CRWP=9,89,10,1",4000);
            }
        });

        // Sends the ignition-off variant after 4000 ms. Success leads to the finish screen.
        btnTesteBloqueioDesligarVeiculo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                executaComandoTeste("Testando ignicao desligada...","AT+CRWP=9,89,10,0",4000);
            }
        });

        // Marks the block test TESTE_OK and saves it, then shows navigation again and clicks next
        // so the activity moves on.
        btnTesteBloqueioFinalizado.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mInstallerTest.setBlock_test_status(Constants.TESTE_OK);
                mInstallerTest.setBlock_test_end_date(AppUtil.obtemDataAtual());
                mActivityTesteDispositivo.gravaTeste();

                mActivityTesteDispositivo.getFabAnterior().setVisibility(View.VISIBLE);
                mActivityTesteDispositivo.getFabProximo().setVisibility(View.VISIBLE);
                mActivityTesteDispositivo.getFabProximo().performClick();
            }
        });

        // Cancel records TESTE_ERRO with an end date and returns to the start screen. A later
        // start overwrites the status and clears the end date.
        btnTesteBloqueioCancela.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mInstallerTest.setBlock_test_status(Constants.TESTE_ERRO);
                mInstallerTest.setBlock_test_end_date(AppUtil.obtemDataAtual());
                mActivityTesteDispositivo.gravaTeste();

                faseTesteBloqueio = TESTE_BLOQUEIO_INICIAR;
                verificaFaseTeste();
            }
        });

        return rootView;

    }

    /**
     * Starts one command round. It shows an indeterminate progress dialog, then a worker thread
     * sleeps delay ms, sends comando over the activity's Bluetooth connection, and waits for
     * mHandler to clear the flag.
     */
    public void executaComandoTeste(String mensagem, String comando, int delay) {
        mComandoTeste = comando;
        mDelayComandoTeste = delay;

        // The field always holds the latest dialog, which is the one the reply, timeout and button
        // paths dismiss.
        ringProgressDialog = ProgressDialog.show(getContext(), getString(R.string.please_wait), mensagem, true);

        // Set before the thread starts so the poll loop cannot exit before a reply has had time to
        // arrive.
        aguardandoRetornoComandoTeste = true;

        new Thread(new Runnable() {

            public void run() {

                // Aguarda o tempo informado antes de enviar o comando.
                try {
                    Thread.sleep(mDelayComandoTeste);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mActivityTesteDispositivo.getConexaoBluetooth().enviaMensagemBT(mComandoTeste);

                // Aguarda o retorno do comando.
                int cont = 0;
                // cont runs from 0 to 11, so there are at most 12 one-second sleeps. Example: with
                // a 4000 ms delay, a command gets about 16 seconds in total before it times out.
                while((cont <= 11 ) && (aguardandoRetornoComandoTeste)) {
                    cont++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Nenhuma resposta recebida dentro do tempo de espera: registra erro.
                synchronized (mHandler) {
                    // Checked under the handler's lock. If a reply already cleared the flag,
                    // nothing happens. Otherwise this thread clears the flag, closes the progress
                    // dialog, posts the dialog message and saves the block test as TESTE_ERRO with
                    // an end date.
                    if(aguardandoRetornoComandoTeste) {
                        aguardandoRetornoComandoTeste = false;
                        if(ringProgressDialog != null )
                            ringProgressDialog.dismiss();
                        Message envmsg = new Message();
                        envmsg.what = MOSTRA_DIALOGO_RESULTADO_TESTE;
                        envmsg.obj = false;
                        mHandler.sendMessage(envmsg);
                        mInstallerTest.setBlock_test_status(Constants.TESTE_ERRO);
                        mInstallerTest.setBlock_test_end_date(AppUtil.obtemDataAtual());
                        mActivityTesteDispositivo.gravaTeste();

                    }
                }

            }
        }).start();

    }

    /**
     * On success, the OK button advances faseTesteBloqueio one step through the fixed table below
     * and redraws. On failure, OK keeps the phase unchanged so the same step's button can be
     * pressed again, and CANCEL returns to the start screen. The error record has already been
     * saved by the reply or timeout path that led here.
     */
    public void mostraDialogoFimTeste(boolean deuCerto) {

        if(deuCerto) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivityTesteDispositivo, R.style.MyAlertDialogStyle);
            TextView mensagem = new TextView(mActivityTesteDispositivo);
            builder.setTitle("Teste OK");
            mensagem.setText("Teste com SUCESSO. Pressione OK para ir para o próximo passo.");
            builder.setIcon(android.R.drawable.checkbox_on_background);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    switch (faseTesteBloqueio) {
                        case TESTE_BLOQUEIO_LIGAR_VEICULO:
                            faseTesteBloqueio = TESTE_BLOQUEIO_BLOQUEAR_VEICULO;
                            break;

                        case TESTE_BLOQUEIO_BLOQUEAR_VEICULO:
                            faseTesteBloqueio = TESTE_BLOQUEIO_DESBLOQUEAR_VEICULO;
                            break;

                        case TESTE_BLOQUEIO_DESBLOQUEAR_VEICULO:
                            faseTesteBloqueio = TESTE_BLOQUEIO_LIGAR_VEICULO2;
                            break;

                        case TESTE_BLOQUEIO_LIGAR_VEICULO2:
                            faseTesteBloqueio = TESTE_BLOQUEIO_DESLIGAR_VEICULO;
                            break;

                        case TESTE_BLOQUEIO_DESLIGAR_VEICULO:
                            faseTesteBloqueio = TESTE_BLOQUEIO_FINALIZAR;
                            break;

                        // Finaliza
                        case TESTE_BLOQUEIO_FINALIZAR:
                            // At the finish step the phase is not changed; next is clicked
                            // instead, and the redraw shows the same finish screen.
                            mActivityTesteDispositivo.getFabProximo().performClick();
                            break;

                    }

                    verificaFaseTeste();

                    dialog.cancel();

                }
            });
            builder.setView(mensagem);
            builder.show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivityTesteDispositivo, R.style.MyAlertDialogStyleError);
            TextView mensagem = new TextView(mActivityTesteDispositivo);
            builder.setTitle("Teste com ERRO");
            builder.setIcon(android.R.drawable.ic_delete);
            mensagem.setText("Teste com ERRO. Pressione OK para tentar este passo novamente ou CANCEL para finalizar o teste");
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    faseTesteBloqueio = TESTE_BLOQUEIO_INICIAR;
                    verificaFaseTeste();
                    dialog.cancel();
                }
            });

            // Showing the dialog can throw when the host activity is already gone, for example
            // when a late timeout message arrives. The exception is only logged so it does not
            // crash the app.
            try {
                builder.setView(mensagem);
                builder.show();
            } catch (Exception e) {
                Log.d(AppUtil.getTag(), "Deu erro ao mostrar o dialogo. Provavelmente a Activity estava finalizada.");
            }

        }

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
