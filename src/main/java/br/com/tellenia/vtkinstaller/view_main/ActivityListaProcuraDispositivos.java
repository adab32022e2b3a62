/*
 * Runs a Bluetooth discovery and fills the list from ACTION_FOUND broadcasts. Tapping a row asks
 * for the password, stops discovery and hands the address, password and host name to the shared
 * ConexaoBluetooth, which reports back through mHandler. A successful connection ends the screen
 * with the chosen device; a failure shows a message and leaves the list open for another try.
 * Discovery is stopped when the screen is destroyed, but the connection is not closed here.
 */
package br.com.tellenia.vtkinstaller.view_main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.DispositivoBluetooth;
import br.com.tellenia.vtkinstaller.model.DispositivosBluetooth;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;
import br.com.tellenia.vtkinstaller.util.Constants;

import xdroid.toaster.Toaster;

/**
 * Searches for Bluetooth devices and lists them; a tap asks the device's password and connects.
 * After the login it returns result code 3 with the device in the "DispositivoBluetooth" extra,
 * leaving the link open for the caller.
 */
public class ActivityListaProcuraDispositivos extends AppCompatActivity {

    /**
     * Devices found so far, shown by mAdapter.
     */
    private DispositivosBluetooth mDispositivosProcura;
    private AdapterListaProcuraDispositivos mAdapter;
    private ConexaoBluetooth mConexaoBluetooth;
    /**
     * The tapped device, returned on success.
     */
    private DispositivoBluetooth mDispositivoEscolhido;
    /**
     * Created on the connecting message and null until then.
     */
    private ProgressDialog ringProgressDialog;

    /**
     * Each device found is added to the list, once per address.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // The name may be null when the device reported none; it is passed on as it is.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(AppUtil.getTag(), "Achou " + device.getName() + " end=" + device.getAddress());
                mDispositivosProcura.adicionaDispositivo(device.getName(), device.getAddress(), "");
                // Refreshes the list after each device is added.
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 3 connecting, 4 logged in, 5 failed or wrong password, 2 text from the device.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MSGBT_LEITURA_BT:
                    // Shows the device's text as a toast.
                    Toaster.toastLong((String) msg.obj);
                    break;
                case Constants.MSGBT_INICIA_CONEXAO:
                    ringProgressDialog = ProgressDialog.show(ActivityListaProcuraDispositivos.this,
                            getString(R.string.please_wait), getString(R.string.connecting), true);
                    break;
                case Constants.MSGBT_TERMINA_CONEXAO_OK:
                    // A result can arrive with no connecting message before it, so the dialog may
                    // not exist.
                    if (ringProgressDialog != null) {
                        ringProgressDialog.dismiss();
                    }
                    // Returns the DispositivoBluetooth object with its password already set.
                    setResult(3, new Intent().putExtra("DispositivoBluetooth", mDispositivoEscolhido));
                    finish();
                    break;
                case Constants.MSGBT_TERMINA_CONEXAO_ERRO:
                    if (ringProgressDialog != null) {
                        ringProgressDialog.dismiss();
                    }
                    // Comparing from the constant's side means a null obj falls through to the
                    // general connection error.
                    if ("SENHA ERRADA".equals(msg.obj)) {
                        Toaster.toastLong(getString(R.string.password_error));
                    } else {
                        Toaster.toastLong(getString(R.string.connection_error));
                    }
                    // The screen stays open, so another device or password can be tried.
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_procura_dispositivos);

        mConexaoBluetooth = ConexaoBluetooth.getInstance();
        mDispositivosProcura = new DispositivosBluetooth(this);
        // Rows use the orders list's row layout.
        mAdapter = new AdapterListaProcuraDispositivos(this, mDispositivosProcura,
                R.layout.activity_linha_lista_ordens_instalacao);
        ListView lista = findViewById(R.id.dispListView);
        lista.setAdapter(mAdapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's view tag holds its DispositivoBluetooth.
                pedeSenha((DispositivoBluetooth) view.getTag());
            }
        });

        // Registered before discovery starts so no found device is missed. It is always registered
        // here, which matches the unregister in onDestroy.
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        BluetoothAdapter adapter = ConexaoBluetooth.getBluetoothAdapter();
        // With no adapter or with Bluetooth off, discovery does not start and the list stays
        // empty.
        if (adapter == null || !adapter.isEnabled()) {
            Toaster.toastLong(getString(R.string.bluetooth_wont_start));
        } else {
            adapter.startDiscovery();
        }
    }

    private void pedeSenha(final DispositivoBluetooth dispositivo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Digite a senha do equipamento");
        final EditText input = new EditText(this);
        // Masks the typed password.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The password goes on the device object, which conecta passes to
                // ConexaoBluetooth.
                dispositivo.setSenha(input.getText().toString());
                conecta(dispositivo);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void conecta(DispositivoBluetooth dispositivo) {
        // A running discovery slows a new Bluetooth connection, so it is stopped first.
        ConexaoBluetooth.getBluetoothAdapter().cancelDiscovery();
        mDispositivoEscolhido = dispositivo;
        mConexaoBluetooth.setEndereco(dispositivo.getEndereco());
        mConexaoBluetooth.setSenha(dispositivo.getSenha());
        mConexaoBluetooth.setHostName(dispositivo.getHostName());
        // The handler is set before connecting so the connecting message and the result messages
        // come to this screen.
        ConexaoBluetooth.setHandler(mHandler);
        mConexaoBluetooth.conectaDispositivo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(mReceiver);
        BluetoothAdapter adapter = ConexaoBluetooth.getBluetoothAdapter();
        if (adapter != null) {
            // Stops a discovery left running when the screen closes without a connection.
            adapter.cancelDiscovery();
        }
    }
}
