/*
 * Shows a tools tab for a device linked over Bluetooth: status indicators, the device code and
 * version, and buttons that send commands, open a map, start a device test or open RPM
 * calibration. The view and its listeners are built once in onCreateView and then reused. A
 * background thread wakes every second, sends one of four queries in turn while tab 0 is active,
 * and repaints the indicators on the UI thread from the shared Globais singleton. Commands go out
 * through the ConexaoBluetooth singleton, and results from the test screen are passed on to the
 * host activity's handler.
 */
package br.com.tellenia.vtkinstaller.view_controla_dispositivo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;
import br.com.tellenia.vtkinstaller.util.Constants;
import br.com.tellenia.vtkinstaller.util.Globais;
import br.com.tellenia.vtkinstaller.view_teste_dispositivo.ActivityTesteDispositivo;

public class FragmentControlaDispositivoTools extends Fragment {

    private ConexaoBluetooth mConexaoBluetooth;
    /**
     * Reset to false only when the view is first built; this class only stores it and exposes it
     * through the accessors below.
     */
    private boolean mCarregou;
    private Button btnGPS, btnIgnicao, btnConectado, btnBloqueio, btnMapa,
            btnCalibraOdometro, btnCalibraRpm, btnTesta, btnFotos, btnSinalCelular, btnSinalGps;
    private TextView mTxtToolsImei;
    private View mViewFragement;
    private ToolsRefreshThread mToolsRefreshThread;
    private String mComando;
    private Handler mHandler;

    public boolean getCarregou() {
        return mCarregou;
    }

    public void setCarregou(boolean carregou) {
        this.mCarregou = carregou;
    }
    public View getViewFragement() {
        return mViewFragement;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is cached in a field, so later calls return the same view without inflating it
        // again, adding listeners again or starting a second refresh thread.
        if (mViewFragement == null) {

            ConexaoBluetooth.initInstance();
            mConexaoBluetooth = ConexaoBluetooth.getInstance();

            mCarregou = false;
            mViewFragement = inflater.inflate(R.layout.fragment_controla_dispositivo_tools, container, false);

            // The host must be ActivityControlaDispositivo, otherwise this cast throws; its
            // handler receives the message sent from onActivityResult.
            mHandler = ((ActivityControlaDispositivo) getActivity()).getHandler();

            mTxtToolsImei = mViewFragement.findViewById(R.id.txt_tools_imei);

            //Dados fixos
            btnGPS = mViewFragement.findViewById(R.id.btn_tools_status_GPS);
            btnIgnicao = mViewFragement.findViewById(R.id.btn_tools_status_ignicao);
            btnConectado = mViewFragement.findViewById(R.id.btn_tools_status_servidor);
            btnBloqueio = mViewFragement.findViewById(R.id.btn_tools_status_bloqueio);
            btnBloqueio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(AppUtil.getTag(), "Passou no click bloqueio");
                    // The command chosen depends on the last blocked state stored in Globais: 1
                    // sends the first command, and any other value, including a negative one,
                    // sends the second. The label is not changed here; the refresh thread repaints
                    // it once Globais holds a new state.
                    Globais g = Globais.getInstance();
                    if(g.getBlocked() == 1) {
                        mConexaoBluetooth.enviaMensagemBT("AT+CRWP=9,71,1,0");
                    }
                    else{
                        mConexaoBluetooth.enviaMensagemBT("AT+CRWP=9,71,1,1");
                    }
                }
            });
            btnMapa = mViewFragement.findViewById(R.id.btn_tools_mapa);
            btnMapa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(AppUtil.getTag(), "Passou no click mapa");
                    // Runs on its own thread because it can sleep for up to about 3.9 seconds
                    // (three tries of 1.3 seconds), which would freeze the UI if done in the click
                    // handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Globais g = Globais.getInstance();
                            boolean teve_uma_resposta = false;
                            for (int i = 0; i < 3; i++) {
                                // Clearing the shared value before each request means a non-empty
                                // value after the pause is taken as a reply to this request, not a
                                // leftover from an earlier one.
                                g.setGPRMC("");
                                mConexaoBluetooth.enviaMensagemBT("AT+CRWP=9,53,54");
                                try {
                                    //sleep um pouco
                                    Thread.sleep(1300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                if (!g.getGPRMC().equals("")) {
                                    teve_uma_resposta = true;
                                    break;
                                }
                            }
                            // If all three tries leave the value empty, nothing happens and no
                            // message is shown.
                            if (teve_uma_resposta) {
                                //Pegou alguma resposta
                                Log.d(AppUtil.getTag(),"Pegou o gprmc loop=" + g.getGPRMC());
                                String[] ss = g.getGPRMC().split(",");
                                for (int i = 0; i < ss.length; i++) {
                                    Log.d(AppUtil.getTag(), "token #" + i + "  = " + ss[i]);
                                }
                                // Field 2 holds the status; only "A" opens the map, any other
                                // value does nothing. Fields 3 to 6 must exist, or the index
                                // throws and ends this thread.
                                if (ss[2].equals("A")) {//Posição válida
                                    float latitude = Float.parseFloat(ss[3]);
                                    // Converts the degrees-and-minutes number into decimal
                                    // degrees: the part above the hundreds is degrees and the
                                    // remainder is minutes, divided by 60. Example: 2330.5 gives
                                    // 23 + 30.5 / 60 = 23.5083.
                                    latitude = (int)(latitude / 100) + (latitude - 100 * (int)(latitude / 100))/60;
                                    Log.d(AppUtil.getTag(),"Lat xxxx=" + latitude);
                                    // South latitudes and, below, west longitudes are made
                                    // negative; any other letter leaves the value positive.
                                    if (ss[4].equals("S")) {
                                        latitude = -latitude;
                                    }
                                    float longitude = Float.parseFloat(ss[5]);
                                    // Same conversion as for latitude, e.g. 4615.0 gives 46 + 15 /
                                    // 60 = 46.25.
                                    longitude = (int)(longitude / 100) + (longitude - 100 * (int)(longitude / 100))/60;
                                    if (ss[6].equals("W")) {
                                        longitude = -longitude;
                                    }
                                    Log.d(AppUtil.getTag(),"Long xxxx=" + longitude);
                                    // The point is passed both as the geo location and as the
                                    // query, so the map shows a marker there, at zoom level 18.
                                    Uri gmmIntentUri = Uri.parse(
                                            "geo:" + latitude + "," + longitude + "?q=" +
                                            latitude + "," + longitude + "&z=18");
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    // Limits the intent to the maps app with this package name
                                    // instead of letting the system choose another handler for geo
                                    // links.
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    startActivity(mapIntent);
                                }
                            }
                        }
                    }).start();
                }});


            //Uma Thread busca os dados periodicamente e atualiza os controles.
            mToolsRefreshThread = new ToolsRefreshThread();
            // Started only on the first onCreateView, and it keeps running until an exception ends
            // its loop.
            mToolsRefreshThread.start();

            btnTesta = mViewFragement.findViewById(R.id.btn_tools_testa);
            btnTesta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(AppUtil.getTag(), "Passou no click testa");
                    //Vai para a tela do Testa Dispositivo para fazer o teste.
                    Intent intentTestaDispositivo = new Intent(getContext(), ActivityTesteDispositivo.class);
                    // Passes the host activity's order item under the key "InstallerOrderItem";
                    // request code 2 is matched in onActivityResult.
                    intentTestaDispositivo.putExtra("InstallerOrderItem", ((ActivityControlaDispositivo) getActivity()).getInstallerOrderItem());
                    //Aqui intent chama a activity
                    startActivityForResult(intentTestaDispositivo, 2);
                }
            });

            btnCalibraRpm = mViewFragement.findViewById(R.id.btn_tools_calibra_rpm);
            btnCalibraRpm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), ActivityCalibraRPM.class));
                }
            });

            btnFotos = mViewFragement.findViewById(R.id.btn_tools_fotos);
            // The photos button is hidden and gets no listener.
            btnFotos.setVisibility(View.GONE);
        }
        return mViewFragement;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, whatever the request code, so the Bluetooth connection sends its
        // messages to the host activity's handler again.
        ConexaoBluetooth.setHandler(mHandler);
        if (requestCode == 2) {
            // Result code 99 from the test screen is turned into MSGBT_CONEXAO_CAIU for the host's
            // handler; any other code sends nothing.
            if (resultCode == 99) {
                Message msg = new Message();
                msg.what = Constants.MSGBT_CONEXAO_CAIU;
                mHandler.sendMessage(msg);
            }
        }
    }

    private class ToolsRefreshThread extends Thread {

        /**
         * Cycle counter, raised once per pass of the loop; its remainder modulo 4 chooses which
         * query is sent.
         */
        private long i = 0;

        public ToolsRefreshThread() {
            Log.d(AppUtil.getTag(), "Iniciou a thread de refresh");
        }

        @Override
        public void run() {
            // The loop has no exit condition; the catch below is the only way out.
            while (true) {
                i++;
                try {
                    Globais.getInstance();
                    Thread.sleep(1 * 1000);//Sleep (1s)

                    //É executado fora da UIThread e por isso não atualiza a UI. Então chamar via
                    //UIThread
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Globais g = Globais.getInstance();
                            // Resetting the text to the device code first keeps the version suffix
                            // from piling up each second; e.g. code "123" with version "2.1" shows
                            // "123 - Ver.2.1".
                            mTxtToolsImei.setText(g.getDevice_code());
                            if (g.getDevice_version() != null)
                                mTxtToolsImei.setText(mTxtToolsImei.getText() + " - Ver." + g.getDevice_version());
                        }
                    });

                    // Queries go out only while the host reports tab 0 as active; the IMEI line
                    // and the indicators are still repainted every second.
                    if (((ActivityControlaDispositivo)getActivity()).getTabAtiva() == 0) {
                        // At i = 1 the fourth query would match; skipping that pass means the
                        // first query sent is the third one, at i = 2.
                        if (i > 1) { //Começa a rodar no segundo ciclo
                            mConexaoBluetooth.setCountHB(1);
                            //Envia uma das quatro consultas a cada ciclo, em rodízio
                            if (((i) % 4) == 0) {
                                mConexaoBluetooth.enviaMensagemBT("AT+CRWP=9,53,97");
                                Log.d(AppUtil.getTag(), "Faz Refresh1");
                            }
                            if (((i+1) % 4) == 0) {
                                mConexaoBluetooth.enviaMensagemBT("AT+CRWP=9,53,60");
                                Log.d(AppUtil.getTag(), "Faz Refresh2");
                            }
                            if (((i+2) % 4) == 0) {
                                mConexaoBluetooth.enviaMensagemBT("AT+CRWP=9,53,50");
                                Log.d(AppUtil.getTag(), "Faz Refresh3");
                            }
                            if (((i+3) % 4) == 0) {
                                mConexaoBluetooth.enviaMensagemBT("AT+CRWP=9,54,8");
                                Log.d(AppUtil.getTag(), "Faz Refresh4");
                            }
                        }
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Globais g = Globais.getInstance();
                            // Each indicator treats a negative value as unknown and leaves its
                            // button as it was; only values of 0 or more repaint it. All four use
                            // the same two colours, the first for the good state and the second
                            // for the bad one.
                            if (g.getIgnition() >= 0) {
                                if (g.getIgnition() == 1) { //Ligado
                                    btnIgnicao.setText(R.string.ignition_on);
                                    btnIgnicao.setBackgroundColor(0xFF669900);
                                } else { //Desligado (0)
                                    btnIgnicao.setText(R.string.ignition_off);
                                    btnIgnicao.setBackgroundColor(0xFFCC0000);
                                }
                            }
                            if (g.getQtSat() >= 0) {
                                // Three or more satellites count as connected; 0 to 2 count as
                                // disconnected.
                                if (g.getQtSat() >= 3) {
                                    btnGPS.setText(R.string.gps_connected);
                                    btnGPS.setBackgroundColor(0xFF669900);
                                } else {
                                    btnGPS.setText(R.string.gps_desconnected);
                                    btnGPS.setBackgroundColor(0xFFCC0000);
                                }
                            }
                            if (g.getBlocked() >= 0) {
                                // Only 0 counts as unblocked; any positive value shows blocked.
                                if (g.getBlocked() == 0) {
                                    btnBloqueio.setText(R.string.vehicle_unblocked);
                                    btnBloqueio.setBackgroundColor(0xFF669900);
                                } else {
                                    btnBloqueio.setText(R.string.vehicle_blocked);
                                    btnBloqueio.setBackgroundColor(0xFFCC0000);
                                }
                            }
                            if (g.getServerConnected() >= 0) {
                                // Only 1 counts as connected; any other non-negative value shows
                                // disconnected.
                                if (g.getServerConnected() == 1) {
                                    btnConectado.setText(R.string.server_connected);
                                    btnConectado.setBackgroundColor(0xFF669900);
                                } else {
                                    btnConectado.setText(R.string.server_desconnected);
                                    btnConectado.setBackgroundColor(0xFFCC0000);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception, including InterruptedException from the sleep, ends the
                    // thread; nothing in this class starts it again.
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
}
