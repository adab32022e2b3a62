/*
 * Shows a scrolling, coloured log of the traffic on the shared Bluetooth connection. onCreate
 * registers this fragment's handler with that connection, and onDestroy removes it. The connection
 * posts messages whose type picks a prefix and a colour. adicionaLog strips trailing line breaks,
 * escapes and colours the text, appends it, and scrolls to the end while the auto-scroll box is
 * checked. The layout is inflated once and reused on later onCreateView calls.
 */
package br.com.tellenia.vtkinstaller.view_controla_dispositivo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;
import br.com.tellenia.vtkinstaller.util.Constants;

public class FragmentControlaDispositivoDetalhes extends Fragment {

    private TextView mLogWindow;
    private ScrollView mScrollView;
    private CheckBox mRolagemAutomatica;
    private Button mBotaoLimpaLog;
    private ConexaoBluetooth mConexaoBluetooth;

    private View mViewFragement;

    /**
     * Sent commands are logged in blue, notices and received data in black with their own
     * prefixes, and errors in red; unknown message types are ignored.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String str;
            switch (msg.what) {

                case Constants.MSGLOG_LIMPA_LOG:
                    limpaLog();
                    break;

                case Constants.MSGLOG_ENVIA_COMANDO:
                    str = (String) msg.obj;
                    adicionaLog("##CmdEnv: " + str , 1);
                    break;

                case Constants.MSGLOG_AVISO_RECEBIDO:
                    str = (String) msg.obj;
                    adicionaLog("##RecAviso: " + str, 2);
                    break;

                case Constants.MSGLOG_DADOS_RECEBIDOS:
                    str = (String) msg.obj;
                    Log.d(AppUtil.getTag(), "chegou no dados recebidos msg=" + str);
                    adicionaLog("##RecDados: " + str, 2);
                    break;

                case Constants.MSGLOG_ERRO:
                    str = (String) msg.obj;
                    adicionaLog("ERRO: "+str, 3);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ConexaoBluetooth.initInstance();
        mConexaoBluetooth = ConexaoBluetooth.getInstance();
        // From here on, the connection delivers its log messages to mHandler.
        mConexaoBluetooth.setLogHandler(mHandler);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared connection must not keep this fragment once it is gone.
        mConexaoBluetooth.setLogHandler(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built once, so the kept view keeps its log text when the fragment's view is created
        // again.
        if (mViewFragement == null) {
            mViewFragement = inflater.inflate
                    (R.layout.fragment_controla_dispositivo_detalhes, container, false);

            mLogWindow = mViewFragement.findViewById(R.id.log_window);
            mScrollView = mViewFragement.findViewById(R.id.scrollview_log);

            mRolagemAutomatica = mViewFragement.findViewById(R.id.checkbox_ordens_abertas);

            // Turning auto-scroll on jumps straight to the newest line; turning it off leaves the
            // scroll position where it is.
            mRolagemAutomatica.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View checkbox_log) {
                    if (((CheckBox) checkbox_log).isChecked()) {
                        scrollParaFinal();
                    }
                }
            });

            mBotaoLimpaLog = mViewFragement.findViewById(R.id.button_limpa_log);

            mBotaoLimpaLog.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View bot_log_clear) {
                        // Resets the window to the initial text without scrolling, unlike
                        // limpaLog, which empties the window and then scrolls.
                        mLogWindow.setText(getString(R.string.log_init));
                    }
            });

            mLogWindow.setText(getString(R.string.log_init));
        }


        return mViewFragement;
    }
// end oncreateview

    void limpaLog()
    {
        mLogWindow.setText("");
        // The post makes the scroll run after the text change has been laid out.
        mScrollView.post(new Runnable() {
            public void run() {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    void adicionaLog(String logString, int indexCorDaMsg)
    {
        // Empty text adds nothing, not even a blank line.
        if(logString.length() == 0 ) return;

        //Eliminar as quebras de linha do final da string
        while(true) {

            // Each pass removes one trailing '\n' or '\r'; for example, "OK\r\n" loses '\n', then
            // '\r', and becomes "OK".
            int tamString = logString.length()-1;
            String ultimoCaracter = logString.substring(tamString);
            if(ultimoCaracter.equals("\n") ||
                    ultimoCaracter.equals("\r")){
                logString = logString.substring(0, tamString);
            }else {
                break;
            }

        }

        // The text is escaped, so the device's own '<', '>' and '&' show as they came. Any index
        // other than 1 to 3 appends the text with no colour tag.
        logString = TextUtils.htmlEncode(logString);
        String coloredLogString = logString;
        if( indexCorDaMsg == 1 )
            coloredLogString = "<font color='blue'>" + logString + "</font>";

        if( indexCorDaMsg == 2 )
            coloredLogString = "<font color='black'>" + logString + "</font>";

        if( indexCorDaMsg == 3 )
            coloredLogString = "<font color='red'>" + logString + "</font>";

        //adiciona string ao log
        mLogWindow.append(Html.fromHtml(coloredLogString));
        // The line break is appended as plain text outside the HTML, so each entry ends on its own
        // line.
        mLogWindow.append("\n");

        scrollParaFinal();
    }

    void scrollParaFinal() {

        // Scrolls only while auto-scroll is checked, and posts the scroll so it measures the text
        // just appended.
        if(mRolagemAutomatica.isChecked() ) {
            mScrollView.post(new Runnable() {
                public void run() {
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

}
