/*
 * Shows one installer order item received through the intent, lets the user edit its device and
 * vehicle fields, and saves them through InstallerOrders.gravaInstallerOrderItem. The connect
 * button first saves the item. If no Bluetooth MAC is stored, it opens a device search screen;
 * otherwise it connects through the shared ConexaoBluetooth instance. Connection progress comes
 * back as messages to mHandler, which opens ActivityControlaDispositivo on success and retries on
 * failure. Results from the search, control and barcode screens are handled in onActivityResult,
 * which copies the new IMEI, MAC and password values into the fields and saves the item again.
 */
package br.com.tellenia.vtkinstaller.view_controla_order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.barcode.BarcodeCaptureActivity;
import br.com.tellenia.vtkinstaller.model.InstallerOrder;
import br.com.tellenia.vtkinstaller.model.InstallerOrderItem;
import br.com.tellenia.vtkinstaller.model.InstallerOrders;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;
import br.com.tellenia.vtkinstaller.util.Constants;
import br.com.tellenia.vtkinstaller.util.Globais;
import br.com.tellenia.vtkinstaller.view_controla_dispositivo.ActivityControlaDispositivo;
import br.com.tellenia.vtkinstaller.view_main.ActivityListaProcuraDispositivos;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import xdroid.toaster.Toaster;

public class ActivityDetalheOrderItem extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     * TELA_BARCODE is also passed to AppUtil.chamaHelp as the help topic.
     */
    private static final int TELA_PROCURA_DISPOSITIVOS = 1;
    private static final int TELA_CONTROLA_DISPOSITIVOS = 2;
    private static final int TELA_FOTOS = 3;
    private static final int TELA_BARCODE = 4;

    private Context context;
    /**
     * The item being edited. It is filled from the "InstallerOrderItem" extra and updated from the
     * fields by gravaItem, and it is the object passed on to the photo and control screens.
     */
    private InstallerOrderItem mInstallerOrderItem;
    private EditText edtOrderDetDevBTMac;
    private EditText edtOrderDetDevBTPassword;
    private EditText edtOrderDetVehicleCode;
    private EditText edtOrderDetDeviceModel;
    private EditText edtOrderDetDeviceCode;
    private EditText edtOrderDetVehicle;
    private EditText edtOrderDetVehicleChassi;
    private EditText edtOrderDetVehicleColor;
    private EditText edtOrderDetVehicleMark;
    private EditText edtOrderDetVehicleModel;
    private EditText edtOrderDetVehicleRenavam;
    /**
     * Singleton connection shared with the other screens. Its address, password and IMEI are read
     * back after the search screen returns.
     */
    private ConexaoBluetooth mConexaoBluetooth;
    private ProgressDialog ringProgressDialog;
    private Button btnConectar;
    private Button btnGravaItem;
    /**
     * Retries left after a failed connection. conectaBluetooth sets it to 3 and the
     * MSGBT_TERMINA_CONEXAO_ERRO branch counts it down.
     */
    private int mQtdeTentativas = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhe_order_item);

        context = this;

        // The handler is registered here and again in conectaBluetooth, so connection messages
        // reach this screen even after another screen has replaced the handler.
        ConexaoBluetooth.initInstance();
        mConexaoBluetooth = ConexaoBluetooth.getInstance();
        ConexaoBluetooth.setHandler(mHandler);

        // The extra is required: the log line right after it and every field read below would fail
        // if the intent did not carry it.
        mInstallerOrderItem = (InstallerOrderItem) getIntent().getSerializableExtra("InstallerOrderItem");

        Log.d(AppUtil.getTag(),"Inst=="+mInstallerOrderItem.getIdinstallerorder());

        edtOrderDetDeviceCode = findViewById(R.id.edtOrderDetDeviceCode);
        edtOrderDetDeviceCode.setText(mInstallerOrderItem.getDevice_code());

        edtOrderDetVehicle = findViewById(R.id.edtHoraInicioTesteIgnicao);
        edtOrderDetVehicle.setText(mInstallerOrderItem.getVehicle());

        edtOrderDetVehicleCode = findViewById(R.id.edtHoraFimTesteIgnicao);
        edtOrderDetVehicleCode.setText(mInstallerOrderItem.getVehicle_code());

        edtOrderDetVehicleColor = findViewById(R.id.edtResultadoTesteIgnicao);
        edtOrderDetVehicleColor.setText(mInstallerOrderItem.getVehicle_color());

        edtOrderDetDeviceCode = findViewById(R.id.edtOrderDetDeviceCode);
        edtOrderDetDeviceCode.setText(mInstallerOrderItem.getDevice_code());

        edtOrderDetDeviceModel = findViewById(R.id.edtOrderDetDeviceModel);
        edtOrderDetDeviceModel.setText(mInstallerOrderItem.getDevice_model());

        edtOrderDetVehicleMark = findViewById(R.id.edtHoraFimTesteBloqueio);
        edtOrderDetVehicleMark.setText(mInstallerOrderItem.getVehicle_mark());

        edtOrderDetVehicleModel = findViewById(R.id.edtHoraInicioTesteBloqueio);
        edtOrderDetVehicleModel.setText(mInstallerOrderItem.getVehicle_model());

        edtOrderDetVehicleChassi = findViewById(R.id.edtResultadoTesteBloqueio);
        edtOrderDetVehicleChassi.setText(mInstallerOrderItem.getVehicle_chassi());

        edtOrderDetVehicleRenavam = findViewById(R.id.edtOrderDetVehicleRenavam);
        edtOrderDetVehicleRenavam.setText(mInstallerOrderItem.getVehicle_renavam());

        edtOrderDetDevBTMac = findViewById(R.id.edtOrderDetDevBTMac);
        edtOrderDetDevBTMac.setText(mInstallerOrderItem.getBluetooth_mac());

        edtOrderDetDevBTPassword = findViewById(R.id.edtResultadoTesteCelular);
        edtOrderDetDevBTPassword.setText(mInstallerOrderItem.getBluetooth_password());

        // The help button always opens the TELA_BARCODE help topic.
        FloatingActionButton fab = findViewById(R.id.btnItemDetalheHelp);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppUtil.chamaHelp(context, TELA_BARCODE);
            }
        });

        // Opens the camera scanner with autofocus on and flash off. The scanned text comes back in
        // the "Barcode" extra handled by onActivityResult.
        Button btnBarcode = findViewById(R.id.btnBarcode);
        btnBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // launch barcode activity.
                Intent intent = new Intent(context, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);

                startActivityForResult(intent, TELA_BARCODE);

            }
        });

        btnConectar = findViewById(R.id.btnConectaItem);
        btnConectar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving first means the MAC tested below, and the values sent to the next screen,
                // are whatever is currently typed rather than the values loaded at start.
                gravaItem();

                // A null or empty MAC means there is no known device, so the user must pick one.
                // The search screen's result code 3 later triggers a reconnect through message 99.
                if (mInstallerOrderItem.getBluetooth_mac() == null || mInstallerOrderItem.getBluetooth_mac().equals("")) {
                    Intent it = new Intent(context, ActivityListaProcuraDispositivos.class);
                    Log.d(AppUtil.getTag(), "antes do call Atividade procura");
                    startActivityForResult(it, TELA_PROCURA_DISPOSITIVOS);
                    Log.d(AppUtil.getTag(), "depois do call Atividade procura");
                }
                else {
                    mConexaoBluetooth.setInstallerOrderItem(mInstallerOrderItem);
                    conectaBluetooth();
                }
            }
        });

        Button btnFotos = findViewById(R.id.btnFotos);
        btnFotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is saved before the photo screen gets its copy through the intent
                // extra.
                gravaItem();
                Intent it = new Intent(context, ActivityFotosOrderItem.class);
                it.putExtra("InstallerOrderItem", mInstallerOrderItem);
                startActivityForResult(it, TELA_FOTOS);
            }
        });


        Button btnLimpaEquipamento = findViewById(R.id.btnLimpaDev);
        btnLimpaEquipamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                edtOrderDetDeviceCode.setText("");
                edtOrderDetDevBTMac.setText("");
                edtOrderDetDevBTPassword.setText("");

                // Clearing the device code, MAC and password, then clicking save, persists the
                // empty values. btnGravaItem is assigned below, but this listener only runs later,
                // once the field is set.
                btnGravaItem.performClick();

            }
        });

        btnGravaItem = findViewById(R.id.btnGravaItem);
        btnGravaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gravaItem();
            }
        });

        // Editing is allowed only when the parent order's status is "S". The order is looked up by
        // the item's order id, so a missing order would fail at getStatus.
        InstallerOrder order = InstallerOrders.getOrderPeloId(context, mInstallerOrderItem.getIdinstallerorder(), null);
        ViewGroup layout = findViewById(R.id.layout_detalhe_order_item);
        layout.setEnabled(order.getStatus().equals("S"));
        AppUtil.habilitaComponentes(layout, order.getStatus().equals("S"));
        // The device model field stays read-only whatever the order status, because it is disabled
        // after habilitaComponentes runs.
        edtOrderDetDeviceModel.setEnabled(false);
    }

    /**
     * Copies all eleven text fields into the item and saves it. Empty fields are stored as empty
     * strings, not null.
     */
    private void gravaItem() {
        mInstallerOrderItem.setBluetooth_mac(edtOrderDetDevBTMac.getText().toString());
        mInstallerOrderItem.setBluetooth_password(edtOrderDetDevBTPassword.getText().toString());
        mInstallerOrderItem.setVehicle_code(edtOrderDetVehicleCode.getText().toString());
        mInstallerOrderItem.setDevice_model(edtOrderDetDeviceModel.getText().toString());
        mInstallerOrderItem.setDevice_code(edtOrderDetDeviceCode.getText().toString());
        mInstallerOrderItem.setVehicle(edtOrderDetVehicle.getText().toString());
        mInstallerOrderItem.setVehicle_chassi(edtOrderDetVehicleChassi.getText().toString());
        mInstallerOrderItem.setVehicle_color(edtOrderDetVehicleColor.getText().toString());
        mInstallerOrderItem.setVehicle_mark(edtOrderDetVehicleMark.getText().toString());
        mInstallerOrderItem.setVehicle_model(edtOrderDetVehicleModel.getText().toString());
        mInstallerOrderItem.setVehicle_renavam(edtOrderDetVehicleRenavam.getText().toString());

        // Grava o item da ordem
        String erro = null;
        // A non-null return is an error message shown in a dialog. The item keeps the field values
        // in memory even when saving fails.
        erro = InstallerOrders.gravaInstallerOrderItem(mInstallerOrderItem, context);
        if (erro != null) {
            AppUtil.mostraErro("Erro ao gravar item", erro, context);
        }
    }

    /**
     * If the adapter is off, only a toast is shown and no connection is attempted. Otherwise the
     * item's MAC and password are handed to the connection, and the retry budget is reset before
     * each new attempt.
     */
    private void conectaBluetooth() {

        // Verifica se o Bluetooth está habilitado
        if (!ConexaoBluetooth.getBluetoothAdapter().isEnabled()) {
            Log.d(AppUtil.getTag(), getString(R.string.bluetooth_wont_start));
            Toaster.toastLong(getString(R.string.bluetooth_wont_start));
        }
        else {
            mConexaoBluetooth.setEndereco(mInstallerOrderItem.getBluetooth_mac());
            mConexaoBluetooth.setSenha(mInstallerOrderItem.getBluetooth_password());
            mQtdeTentativas = 3;
            ConexaoBluetooth.setHandler(mHandler);

            mConexaoBluetooth.conectaDispositivo();

        }
    }

    // Os Handlers são utilizados para enviar as mensagens de comunicacao com o usuário
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages come from the shared connection, plus message 99, which the search-result
            // thread in onActivityResult posts to this handler.
            switch(msg.what){

                case Constants.MSGBT_LEITURA_BT:
                    // Mensagem de status da conexão
                    String mensagemStatus = (String)msg.obj;
                    Toaster.toastLong(mensagemStatus);
                    break;

                // The progress dialog opened here is closed by either the success or the error
                // case.
                case Constants.MSGBT_INICIA_CONEXAO:  // Iniciando a conexão
                    ringProgressDialog = ProgressDialog.show(context, getString(R.string.please_wait), getString(R.string.connecting), true);
                    break;

                case Constants.MSGBT_TERMINA_CONEXAO_OK: // Conectado com sucesso

                    if (ringProgressDialog != null) {
                        ringProgressDialog.dismiss();
                    }

                    Log.d(AppUtil.getTag(), "Conectou com sucesso!!!!");

                    // Chama a atividade para controlar o dispositivo bluetooth
                    Intent it = new Intent(context, ActivityControlaDispositivo.class);
                    it.putExtra("InstallerOrderItem", mInstallerOrderItem);
                    Log.d(AppUtil.getTag(), "antes do call Atividade configuracao");
                    startActivityForResult(it, TELA_CONTROLA_DISPOSITIVOS);
                    // The device code is cleared before the control screen runs. A non-empty value
                    // seen on return in onActivityResult is therefore one that screen set.
                    Globais.getInstance().setDevice_code("");
                    Log.d(AppUtil.getTag(), "depois do call Atividade configuracao");

                    break;

                // msg.obj must be a String here, because the equals call would fail on null.
                case Constants.MSGBT_TERMINA_CONEXAO_ERRO: // Falha na conexão: senha errada ou nova tentativa
                    if (ringProgressDialog != null) {
                        ringProgressDialog.dismiss();
                    }
                    // A wrong password ends the attempt at once, without touching the retry
                    // counter.
                    if (((String) msg.obj).equals("SENHA ERRADA")) {
                        Toaster.toastLong(getString(R.string.password_error));
                    }
                    else {
                        // Trace: the counter starts at 3, and each failure with a positive count
                        // retries and decrements it (3→2→1→0). The fourth failure shows
                        // connection_error, so at most four attempts are made.
                        if (mQtdeTentativas > 0) {
                            Log.d(AppUtil.getTag(), "Tentando de novo = " + mQtdeTentativas);
                            if (!mConexaoBluetooth.getBluetoothAdapter().isEnabled()) {
                                Log.d(AppUtil.getTag(), getString(R.string.bluetooth_wont_start));
                                Toaster.toastLong(getString(R.string.bluetooth_wont_start));
                            } else {
                                mConexaoBluetooth.conectaDispositivo();
                            }
                            // The counter drops even when the adapter is off and no retry is
                            // issued.
                            mQtdeTentativas--;
                        }
                        else {
                            Toaster.toastLong(getString(R.string.connection_error));
                        }
                    }
                    break;

                // Posted one second after the search screen returns with result code 3. Clicking
                // connect saves the item and then connects with the MAC just copied in.
                case 99:
                    btnConectar.performClick();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(AppUtil.getTag(), "Retornou da atividade de procura requestCode=" + requestCode + " ResultCode=" + resultCode);
        // Result code 3 from the search screen: the socket it left open is closed and the device
        // values it found are stored. The connection is then reopened from this screen after a
        // delay.
        if ((requestCode == TELA_PROCURA_DISPOSITIVOS) && (resultCode == 3)) {
            mConexaoBluetooth.disconectaSPP();
            verificaAlteracoesItem();

            // Tenta conectar de novo
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        // The one-second pause runs on a background thread, so the UI thread is
                        // not blocked. The click itself happens later on the handler's thread.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Message msg = new Message();
                    msg.what = 99;
                    mHandler.sendMessage(msg);

                }
            });
            t.start();
        }

        // Handled whatever the result code. An IMEI reported by the control screen is adopted only
        // if the item had no device code yet, and then the item is saved.
        if (requestCode == TELA_CONTROLA_DISPOSITIVOS) {

            String imei = mInstallerOrderItem.getDevice_code();
            // The device code must be non-null here, because equals is called on it directly.
            if ((imei.equals("")) && (!Globais.getInstance().getDevice_code().equals(""))) {
                Log.d(AppUtil.getTag(), "Retornou com IMEI=" + Globais.getInstance().getDevice_code());
                mInstallerOrderItem.setDevice_code(Globais.getInstance().getDevice_code());
                edtOrderDetDeviceCode.setText(mInstallerOrderItem.getDevice_code());
                Globais.getInstance().setDevice_code("");
                btnGravaItem.performClick();
            }

            // The connection is closed after every return from the control screen.
            mConexaoBluetooth.disconectaSPP();
        }

        // A null intent, for example a cancelled scan, is ignored. Only lengths 15 and 49 change
        // anything; any other length is logged and dropped.
        if ((requestCode == TELA_BARCODE) && (data != null)) {
                String barcodeValue = data.getStringExtra("Barcode");
                Log.d(AppUtil.getTag(), barcodeValue);
                Log.d(AppUtil.getTag(), "Retornou do codigo de barras=" + barcodeValue);

                // A 15-character code replaces the device code only if it differs. The MAC and
                // password are cleared because they belonged to the previous device.
                if (barcodeValue.length() == 15) {
                    if (! edtOrderDetDeviceCode.getText().toString().equals(barcodeValue)) {
                        edtOrderDetDeviceCode.setText(barcodeValue);
                        edtOrderDetDevBTMac.setText("");
                        edtOrderDetDevBTPassword.setText("");
                        btnGravaItem.performClick();
                    }
                }

                // Example of splitting a 49-character code: characters 0–14 become the device
                // code, characters 25–30 (six characters) become the password, and characters
                // 32–48 (seventeen characters) become the MAC. Characters 15–24 and 31 are not
                // used.
                if (barcodeValue.length() == 49) {
                    edtOrderDetDeviceCode.setText(barcodeValue.substring(0,15));
                    edtOrderDetDevBTPassword.setText(barcodeValue.substring(25,31));
                    edtOrderDetDevBTMac.setText(barcodeValue.substring(32));
                    btnGravaItem.performClick();
                }
        }
    }

    // Verifica se houve alteração nos dados de configurações para grava-los novamente
    private void verificaAlteracoesItem() {

        // Nothing is saved when all three values already match the connection. Any null among them
        // forces the update, and the null checks also keep the equals calls from failing.
        if ((mInstallerOrderItem.getBluetooth_mac() == null) || (mInstallerOrderItem.getBluetooth_password() == null) || (mInstallerOrderItem.getDevice_code() == null) || (!mInstallerOrderItem.getBluetooth_mac().equals(mConexaoBluetooth.getEndereco())) || (!mInstallerOrderItem.getBluetooth_password().equals(mConexaoBluetooth.getSenha())) || (!mInstallerOrderItem.getDevice_code().equals(mConexaoBluetooth.getImeiDevice()))) {
            mInstallerOrderItem.setBluetooth_mac(mConexaoBluetooth.getEndereco());
            mInstallerOrderItem.setBluetooth_password(mConexaoBluetooth.getSenha());
            Log.d(AppUtil.getTag(), "Retornou o IMEI=" + mConexaoBluetooth.getImeiDevice());
            // An empty IMEI from the connection keeps the current device code. A non-empty one
            // replaces it and clears the device id.
            if (! mConexaoBluetooth.getImeiDevice().equals("")) {
                mInstallerOrderItem.setDevice_code(mConexaoBluetooth.getImeiDevice());
                // Se colocou imei, dispensa o id do dispotivo
                mInstallerOrderItem.setIddevice("");
            }

            // The fields are not updated until this save reports its result.
            String erro = InstallerOrders.gravaInstallerOrderItem(mInstallerOrderItem, context);

            // On a save failure the item is rolled back to the values still shown in the fields,
            // so item and screen stay consistent; on success the fields show the saved values.
            if (erro != null) {
                mInstallerOrderItem.setBluetooth_mac(edtOrderDetDevBTMac.getText().toString());
                mInstallerOrderItem.setBluetooth_password(edtOrderDetDevBTPassword.getText().toString());
                mInstallerOrderItem.setDevice_code(edtOrderDetDeviceCode.getText().toString());
                AppUtil.mostraErro("Erro na gravação da ordem", erro, context);
            }
            else {
                edtOrderDetDevBTMac.setText(mConexaoBluetooth.getEndereco());
                edtOrderDetDevBTPassword.setText(mConexaoBluetooth.getSenha());
                edtOrderDetDeviceCode.setText(mInstallerOrderItem.getDevice_code());
            }
        }
    }
}
