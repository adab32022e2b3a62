/*
 * Shows the saved list of Bluetooth devices and starts connections to them through the shared
 * ConexaoBluetooth instance. A device can be connected by tapping a list row, by typing an address
 * and password in a dialog, or by scanning a 49-character barcode. Each of these paths sets the
 * address, password and host name on the connection, resets the retry counter to 3, and calls
 * conectaDispositivo when the adapter is enabled. Connection progress comes back as messages to
 * mHandler, which shows or dismisses a progress dialog, retries on failure and opens the device
 * control screen on success. Results from the search, control and barcode screens arrive in
 * onActivityResult, keyed by request codes 1, 2 and TELA_BARCODE.
 */
package br.com.tellenia.vtkinstaller.view_main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.barcode.BarcodeCaptureActivity;
import br.com.tellenia.vtkinstaller.model.DispositivoBluetooth;
import br.com.tellenia.vtkinstaller.model.DispositivosBluetooth;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;
import br.com.tellenia.vtkinstaller.util.Constants;
import br.com.tellenia.vtkinstaller.view_controla_dispositivo.ActivityControlaDispositivo;
import br.com.tellenia.vtkinstaller.view_controla_dispositivo.AdapterListaDispositivos;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import xdroid.toaster.Toaster;

/**
 * Fragment listing the registered Bluetooth devices and connecting to them.
 * Use the {@link FragmentMainEquipamentos#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentMainEquipamentos extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final int REQUEST_ENABLE_BT = 3;
    /**
     * Request code for the barcode scanner screen; the search and control screens use the literals
     * 1 and 2, so this value must stay distinct from both.
     */
    private static final int TELA_BARCODE = 4;

    private String mParam1;
    private String mParam2;

    /**
     * Address of the device whose delete icon was tapped last; the confirmation listener reads
     * this field when the button is pressed, not when the dialog was built.
     */
    private String mEndereco;
    /**
     * Index of the row being renamed, set on long click and read later by the rename dialog's OK
     * listener.
     */
    private int mDispAtu;

    private OnFragmentInteractionListener mListener;

    private BluetoothAdapter mBluetoothAdapter = null;

    private ListView mDispListView;
    private AdapterListaDispositivos mAdapterListaDispositivos;

    /**
     * Registered devices, shared with the list adapter; every edit must be followed by a save and
     * notifyDataSetChanged so that storage and screen agree.
     */
    private DispositivosBluetooth mDispositivosRegistrados;

    /**
     * Root view built once in onCreateView and returned again on later calls, so the adapter and
     * listeners are created only once per fragment instance.
     */
    private View mViewFragement;
    private  Context context;
    /**
     * Retries left for the current connection; every connect path sets it to 3, and mHandler
     * counts it down on each failure.
     */
    private int mQtdeTentativas = 0;
    /**
     * Last address used from the manual dialog or from a barcode, shown again as the dialog's
     * initial text.
     */
    private String mac = "";

    private ConexaoBluetooth mConexaoBluetooth;

    /**
     * Progress dialog shown while connecting; it stays null until the first start message arrives.
     */
    private ProgressDialog ringProgressDialog;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentMainEquipamentos.
     */
    public static FragmentMainEquipamentos newInstance(String param1, String param2) {
        // The arguments go into a Bundle, so the framework can recreate the fragment with them.
        FragmentMainEquipamentos fragment = new FragmentMainEquipamentos();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentMainEquipamentos() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Receives connection events from ConexaoBluetooth, which gets this handler through the static
     * setHandler; the no-argument Handler binds to the looper of the thread that creates the
     * fragment.
     */
    private final Handler mHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            switch (msg.what) {
                // text to show to the user
                case Constants.MSGBT_LEITURA_BT:
                    Toaster.toastLong((String)msg.obj);
                    break;

                // connection failed
                case Constants.MSGBT_TERMINA_CONEXAO_ERRO:
                    // Guarded because an error can arrive when no progress dialog was ever shown.
                    if (ringProgressDialog!= null) {
                        ringProgressDialog.dismiss();
                    }
                    String texto = (String)msg.obj;

                    // A wrong password is reported and never retried; msg.obj must be a non-null
                    // String here, or the cast or equals fails.
                    if (texto.equals("SENHA ERRADA")) {
                        Toaster.toastLong(getString(R.string.password_error));
                    } else {
                        // Any other failure retries while attempts remain: starting from 3, it
                        // retries at 3, 2 and 1, and at 0 it shows connection_error, giving up to
                        // four attempts in all.
                        if (mQtdeTentativas > 0) {
                            Log.d(AppUtil.getTag(), "Tentando de novo = " + mQtdeTentativas);
                            if (!ConexaoBluetooth.getBluetoothAdapter().isEnabled()) {
                                Log.d(AppUtil.getTag(), getString(R.string.bluetooth_wont_start));
                                Toaster.toastLong(getString(R.string.bluetooth_wont_start));
                            } else {
                                mConexaoBluetooth.conectaDispositivo();
                            }
                            // The counter drops even when the adapter is off and no retry was
                            // made, so a disabled adapter still uses up attempts.
                            mQtdeTentativas--;
                        } else {
                            Toaster.toastLong(getString(R.string.connection_error));
                        }
                    }
                    break;
                // connection started
                case Constants.MSGBT_INICIA_CONEXAO:
                    // Each start message opens a new progress dialog and stores it here, replacing
                    // the earlier reference.
                    ringProgressDialog = ProgressDialog.show(context, getString(R.string.please_wait), getString(R.string.connecting), true);
                    break;
                // connected
                case Constants.MSGBT_TERMINA_CONEXAO_OK:
                    if (ringProgressDialog != null) {
                        ringProgressDialog.dismiss();
                    }
                    Log.d(AppUtil.getTag(), "Conectou com sucesso!!!!");
                    // On success the control screen opens with request code 2; onActivityResult
                    // closes the SPP link when that screen returns.
                    Intent intent = new Intent(context, ActivityControlaDispositivo.class);
                    Log.d(AppUtil.getTag(), "antes do call Atividade configuracao");
                    startActivityForResult(intent, 2);
                    Log.d(AppUtil.getTag(), "depois do call Atividade configuracao");
                    break;
            }
        }
    };

    /**
     * Handles a row's delete action: the view's tag must hold the row's DispositivoBluetooth, or
     * the cast fails. Removal, save and refresh run only after the user confirms.
     */
    public void clickDispositivoListaHandler(View v) {

        DispositivoBluetooth dispositivoBluetooth = (DispositivoBluetooth)v.getTag();
        Log.d(AppUtil.getTag(), "Passou no exclui item=" + dispositivoBluetooth.getEndereco());
        mEndereco = dispositivoBluetooth.getEndereco();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage("Confirma a Exclusão?")
                .setPositiveButton("Apaga",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d(AppUtil.getTag(), "vai excluir");
                                // Remove, then save, then refresh: the adapter reads this same
                                // list, so the refresh must come after the removal.
                                mDispositivosRegistrados.removeDispositivoPeloEndereco(mEndereco);
                                mDispositivosRegistrados.gravaDispositivosRegistrados();
                                mAdapterListaDispositivos.notifyDataSetChanged();
                            }
                        })
                .setNegativeButton("Cancela",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
// Create the AlertDialog object and show it
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
}
    /**
     * Accepts only six pairs of hex digits joined by colons, such as 00:1A:2B:3C:4D:5E; the length
     * test (6 × 2 digits + 5 colons = 17) rejects other lengths before the regex runs.
     */
    private boolean validaMac(String mac) {
        if (mac.length() != 17) {
            return false;
        }
        // Each group is two hex digits followed by a colon or the end of input, so dashes or
        // spaces fail; matches must cover the whole string.
        if (!mac.matches("([\\da-fA-F]{2}(?:\\:|$)){6}"))  {
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        ConexaoBluetooth.initInstance();
        // The singleton is fetched and given this handler on every call, even when the cached view
        // below is reused.
        mConexaoBluetooth = ConexaoBluetooth.getInstance();
        ConexaoBluetooth.setHandler(mHandler);

        // The view and its listeners are built only the first time; later calls skip straight to
        // returning the cached view.
        if (mViewFragement == null) {
            context = getActivity();
            mViewFragement = inflater.inflate(R.layout.fragment_main_equipamentos, container, false);
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The saved list is loaded before the adapter is built, so the first render shows the
            // stored devices.
            mDispositivosRegistrados = new DispositivosBluetooth(context);
            mDispositivosRegistrados.carregaDispositivosRegistrados();

            mDispListView = mViewFragement.findViewById(R.id.dispListView);
            mAdapterListaDispositivos = new AdapterListaDispositivos(getActivity(),
                    mDispositivosRegistrados, R.layout.activity_linha_lista_dispositivos,
                    android.R.drawable.ic_menu_delete, this);
            mDispListView.setAdapter(mAdapterListaDispositivos);

            FloatingActionButton fab = mViewFragement.findViewById(R.id.fabBluetooth);
            fab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Opens the search screen with request code 1; a chosen device comes back as
                    // result 3.
                    Intent intent = new Intent(context, ActivityListaProcuraDispositivos.class);
                    Log.d(AppUtil.getTag(), "antes do call Atividade procura");
                    startActivityForResult(intent, 1);
                    Log.d(AppUtil.getTag(), "depois do call Atividade procura");
                }
            });

            FloatingActionButton fabConecta = mViewFragement.findViewById(R.id.fabConecta);
            fabConecta.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Manual connect dialog, prefilled with the last address used.
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.dialog_mac_senha);
                    dialog.setTitle("Title...");

                    // set the custom dialog components - buttons and text fields
                    final Button btnConecta =  dialog.findViewById(R.id.btnConecta);
                    Button btnCancela =  dialog.findViewById(R.id.btnCancela);
                    final EditText edtMac =  dialog.findViewById(R.id.edtMac);
                    final EditText edtSenha =  dialog.findViewById(R.id.edtSenha);
                    edtMac.setText(mac);
                    // connect with the typed address and password, closing the dialog if the address is valid
                    btnConecta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An invalid address leaves the dialog open and is only logged, so the
                            // user can correct the text.
                            if (validaMac(edtMac.getText().toString())) {
                                mConexaoBluetooth.setEndereco(edtMac.getText().toString());
                                mConexaoBluetooth.setSenha(edtSenha.getText().toString());
                                mConexaoBluetooth.setHostName("");
                                // Gives this attempt a fresh budget of three retries before the
                                // connect call.
                                mQtdeTentativas = 3;
                                mConexaoBluetooth.setInstallerOrderItem(null);
                                // Re-registers this fragment's handler right before connecting, so
                                // the events of this attempt reach mHandler.
                                ConexaoBluetooth.setHandler(mHandler);
                                if (!ConexaoBluetooth.getBluetoothAdapter().isEnabled()) {
                                    Log.d(AppUtil.getTag(), getString(R.string.bluetooth_wont_start));
                                    Toaster.toastLong(getString(R.string.bluetooth_wont_start));
                                } else {
                                    mConexaoBluetooth.conectaDispositivo();

                                }

                                Log.d(AppUtil.getTag(), "Conectando endereco fixo");
                                // The device is stored with an empty host name whether or not the
                                // adapter was on, so a typed address is kept even if no connection
                                // started.
                                mDispositivosRegistrados.adicionaDispositivo("", edtMac.getText().toString(), edtSenha.getText().toString());
                                mDispositivosRegistrados.gravaDispositivosRegistrados();
                                mAdapterListaDispositivos.notifyDataSetChanged();

                                mac = edtMac.getText().toString();
                                dialog.dismiss();
                            } else {
                                Log.d(AppUtil.getTag(), "Erro no mac = " + edtMac.getText().toString());
                            }
                        }
                    });
                    btnCancela.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }
            });

            mDispListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, final View view, final int position, long l) {

                    // A long press renames a row; the index is kept in mDispAtu for the OK
                    // listener.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Digite o novo Nome");

                    // Set up the input
                    final EditText input = new EditText(context);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The input starts with the current name, so pressing OK without typing keeps
                    // it unchanged.
                    input.setText(mDispositivosRegistrados.getDispositivo(position).getHostName());
                    builder.setView(input);
                    // Set up the buttons

                    mDispAtu = position;
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Log.d(AppUtil.getTag(), "Disp setado1=" + input.getText().toString());
                            // Writes the typed name into the stored object, then saves and
                            // refreshes so the row shows the new name.
                            mDispositivosRegistrados.getDispositivo(mDispAtu).setHostName(input.getText().toString());
                            Log.d(AppUtil.getTag(), "Disp setado2=" + mDispositivosRegistrados.getDispositivo(mDispAtu).getHostName() +
                                    " mac=" + mDispositivosRegistrados.getDispositivo(mDispAtu).getEndereco());
                            mDispositivosRegistrados.gravaDispositivosRegistrados();
                            mAdapterListaDispositivos.notifyDataSetChanged();

                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    // Requests the keyboard at once, so the name can be edited without an extra
                    // tap.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();

                    // Returning true consumes the long press, so the item click listener does not
                    // also fire and start a connection.
                    return true;
                }
            });

            FloatingActionButton fabHelp = mViewFragement.findViewById(R.id.fabHelpEquipamentos);
            fabHelp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Starts the barcode scanner with autofocus on and flash off; its result
                    // arrives under TELA_BARCODE.
                    Intent intent = new Intent(context, BarcodeCaptureActivity.class);
                    intent.putExtra("AutoFocus", true);
                    intent.putExtra("UseFlash", false);
                    startActivityForResult(intent, TELA_BARCODE);
                }
            });

            mDispListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Tapping a row connects with that row's stored address, password and host
                    // name, but only when the adapter is enabled.
                    if (!ConexaoBluetooth.getBluetoothAdapter().isEnabled()) {
                        Log.d(AppUtil.getTag(), getString(R.string.bluetooth_wont_start));
                        Toaster.toastLong(getString(R.string.bluetooth_wont_start));
                    } else {
                        mConexaoBluetooth.setEndereco(mDispositivosRegistrados.getDispositivo(position).getEndereco());
                        mConexaoBluetooth.setSenha(mDispositivosRegistrados.getDispositivo(position).getSenha());
                        mConexaoBluetooth.setHostName(mDispositivosRegistrados.getDispositivo(position).getHostName());

                        Log.d(AppUtil.getTag(), "Conectando em end=" + mDispositivosRegistrados.getDispositivo(position).getEndereco());
                        mQtdeTentativas = 3;
                        mConexaoBluetooth.setInstallerOrderItem(null);
                        ConexaoBluetooth.setHandler(mHandler);
                        if (!ConexaoBluetooth.getBluetoothAdapter().isEnabled()) {
                            Log.d(AppUtil.getTag(), getString(R.string.bluetooth_wont_start));
                            Toaster.toastLong(getString(R.string.bluetooth_wont_start));
                        } else {
                           mConexaoBluetooth.conectaDispositivo();

                        }
                    }
                }
            });
        }
        return mViewFragement;
    }

    @Override
    public void onActivityResult(int reqCode, int res, Intent data) {
        super.onActivityResult(reqCode, res, data);
        Log.d(AppUtil.getTag(), "Retornou da atividade de procura=" + reqCode + " res="+ res + " reqcode=" + reqCode);
        // Re-registers the handler after any returning screen, so later connection messages reach
        // this fragment whatever handler was set meanwhile.
        ConexaoBluetooth.setHandler(mHandler);

        // Search screen: result 3 carries the chosen device as a serializable extra under
        // "DispositivoBluetooth"; other results are ignored.
        if (reqCode == 1) {
            if (res == 3) {

                DispositivoBluetooth dispositivo = (DispositivoBluetooth) data.getSerializableExtra("DispositivoBluetooth");
                // Reloading from storage first makes the add and save start from the stored list
                // rather than from the in-memory copy.
                mDispositivosRegistrados.carregaDispositivosRegistrados();
                mDispositivosRegistrados.adicionaDispositivo(dispositivo.getHostName(), dispositivo.getEndereco(), dispositivo.getSenha());
                mDispositivosRegistrados.gravaDispositivosRegistrados();
                mAdapterListaDispositivos.notifyDataSetChanged();
                mConexaoBluetooth.disconectaSPP();

            }

        } else if (reqCode == 2) {
            Log.d(AppUtil.getTag(), "Retornou do configuraDisp");
            // The control screen worked over the open link; returning from it closes that link.
            mConexaoBluetooth.disconectaSPP();
        } else if (reqCode == TELA_BARCODE) {
            // A scan can return no Intent, so a null data value is skipped.
            if(data != null)
            {
                final String barcode = data.getStringExtra("Barcode");
                Log.d(AppUtil.getTag(), barcode);
                Log.d(AppUtil.getTag(), "Retornou do codigo de barras=" + barcode);

                // Only 49-character codes are used. substring(32) gives the last 17 characters,
                // the length of a colon-separated address, and substring(25, 31) gives the 6
                // characters used as the password; codes of other lengths are ignored without a
                // message.
                if (barcode.length() == 49) {
                    Log.d(AppUtil.getTag(), "dev=" + barcode.substring(0, 15));
                    Log.d(AppUtil.getTag(), "mac=" + barcode.substring(32));

                    // The scanned address is not passed through validaMac; it is used as it
                    // stands.
                    mConexaoBluetooth.setEndereco(barcode.substring(32));
                    mConexaoBluetooth.setSenha(barcode.substring(25, 31));
                    mConexaoBluetooth.setHostName("");
                    mQtdeTentativas = 3;
                    mConexaoBluetooth.setInstallerOrderItem(null);
                    ConexaoBluetooth.setHandler(mHandler);
                    if (!ConexaoBluetooth.getBluetoothAdapter().isEnabled()) {
                        Log.d(AppUtil.getTag(), getString(R.string.bluetooth_wont_start));
                        Toaster.toastLong(getString(R.string.bluetooth_wont_start));
                    } else {
                        mConexaoBluetooth.conectaDispositivo();

                    }

                    Log.d(AppUtil.getTag(), "Conectando endereco fixo");
                    // The scanned device is stored with an empty host name, as on the manual path,
                    // and its address becomes the dialog's default.
                    mDispositivosRegistrados.adicionaDispositivo("", barcode.substring(32), barcode.substring(25, 31));
                    mDispositivosRegistrados.gravaDispositivosRegistrados();
                    mAdapterListaDispositivos.notifyDataSetChanged();

                    mac = barcode.substring(32);
                }
            }
        }
    }

    /**
     * Forwards the Uri to the listener when one is set; with mListener null, it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Callback for interaction events coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
