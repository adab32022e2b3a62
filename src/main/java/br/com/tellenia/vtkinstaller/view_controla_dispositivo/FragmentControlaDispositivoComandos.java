/*
 * Shows the list of device commands and sends the chosen one over the shared Bluetooth connection.
 * The host sets the command list before the view is built; the first onCreateView inflates the
 * layout, binds the list to an adapter and wires the listeners, and later calls return that same
 * view. A tap on a command with parameters opens one input dialog per parameter in turn. Each OK
 * stores the typed value and opens the next dialog, and the last OK fills the prefix placeholders
 * and sends the command. A command with no parameters is sent at once, and a long press shows the
 * command's help text.
 */
package br.com.tellenia.vtkinstaller.view_controla_dispositivo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.ComandoRAS;
import br.com.tellenia.vtkinstaller.model.ComandosRAS;
import br.com.tellenia.vtkinstaller.model.Response.CommandParam;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.ConexaoBluetooth;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class FragmentControlaDispositivoComandos extends Fragment {

    private Context mContext;

    private View mViewFragement;
    private ConexaoBluetooth mConexaoBluetooth;
    /**
     * Slot i holds the dialog builder for parameter i of the command last tapped; every slot in
     * use is rebuilt on each tap, and a slot is set to null once its dialog is confirmed.
     */
    private AlertDialog.Builder[] arrDialog = new AlertDialog.Builder[10];
    /**
     * Text last sent to the device, rebuilt on each send.
     */
    private String mComando;
    private Handler mHandler;

    /**
     * Reset to 0 on each tap and advanced by each OK, so it names the parameter whose dialog is
     * showing.
     */
    private int mSeqParametro;        //indica em qual dialog estamos
    private ComandosRAS mComandosRAS;

    private ListView mComandosList;
    private AdapterListaComandos mComandosAdapter;
    private List<ComandoRAS> mComandos;

    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(AppUtil.getTag(), "Create view fragmento!!!!!");

        // The view is built once and kept in this field, so when the fragment's view is created
        // again the same view, adapter and listeners are returned instead of inflating new ones.
        if (mViewFragement == null) {

            mViewFragement = inflater.inflate(R.layout.fragment_controla_dispositivo_comandos,
                           container, false);

            mComandosList = mViewFragement.findViewById(R.id.lista_comandos);

            ConexaoBluetooth.initInstance();
            mConexaoBluetooth = ConexaoBluetooth.getInstance();

            // The adapter is given the list held at this moment, so setCommands has to run before
            // the view is first created.
            mComandosAdapter = new AdapterListaComandos(getActivity(), this.mComandos);
            mComandosList.setAdapter(mComandosAdapter);
            mComandosAdapter.notifyDataSetChanged();

            mComandosList.setOnItemLongClickListener
             (new AdapterView.OnItemLongClickListener() {
                 // Returning true marks the long press as handled, so the item's ordinary click
                 // listener does not also fire and no command is sent.
                 @Override
                 public boolean onItemLongClick(AdapterView<?> parent, View v,
                                             int index, long id) {

                     // Comando associado ao item da lista
                     ComandoRAS comandoMenu = (ComandoRAS)v.getTag();

                     Log.v("long clicked","pos: " + index);

                     // Mostra o help do comando
                     AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                     alert.setTitle("Help do comando");

                     final TextView msgText = new TextView(getActivity());
                     msgText.setText(comandoMenu.getHelp());
                     alert.setView(msgText);

                     alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int whichButton) {
                             dialog.cancel();
                         }
                     });
                     alert.show();

                     return true;
                 }
             });

            FloatingActionButton fab;
            fab = mViewFragement.findViewById(R.id.fabHelp);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(AppUtil.getTag(), "Chama Help parametros");
                    AppUtil.chamaHelp(getContext(), 5);
                }
            });

            // Listener de clique - pega comando do item do menu
            mComandosList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                // Each list row carries its ComandoRAS in the view tag, and that object drives all
                // the steps below.
                public void onItemClick(AdapterView<?> parent, View v,
                                        int index, long id) {

                    // Comando associado ao item da lista
                    ComandoRAS tagDoItemDoMenu = (ComandoRAS)v.getTag();

                    // Restarted at 0 so the dialog chain begins at the first parameter even if an
                    // earlier chain was cancelled midway.
                    mSeqParametro=0;

                    //verifica se o comando tem parametros, se tiver,
                    // chama o dialog que vai obter o parametro, incrementar
                    // seq e ver se tem mais. e enviar o comando no
                    // listener do positive botton

                    for(int i=0; i<tagDoItemDoMenu.getQtdeParametros(); i++) {

                        //Inicializa e popula o dialog
                        final CommandParam parametro = tagDoItemDoMenu.getParams().get(i);

                        // Every parameter dialog is built up front; only the first is shown after
                        // this loop, and each OK shows the next one.
                        arrDialog[i] = new AlertDialog.Builder(getActivity());
                        arrDialog[i].setTitle(parametro.getDescription());
                        arrDialog[i].setMessage("Exemplo: " + parametro.getExample());

                        final EditText input = new EditText(getActivity());
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        arrDialog[i].setView(input);

                        // The listener captures this parameter and its own input box, so the typed
                        // text always lands in the parameter this dialog was built for.
                        arrDialog[i].setPositiveButton(
                            getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Because the dialogs are shown one after another,
                                    // mSeqParametro still equals this dialog's index here.
                                    // Example: with three parameters, OK on the second dialog
                                    // clears slot 1, moves the counter to 2 and opens slot 2.
                                    arrDialog[mSeqParametro] = null;            //limpa o vetor de dialogs
                                    mSeqParametro++;                          //incrementa antes de usar como indice

                                    parametro.setValue(input.getText().toString());//salva o parametro no objeto

                                    if(mSeqParametro<tagDoItemDoMenu.getQtdeParametros()) {    //ainda tem mais?

                                        AlertDialog dialogInternoObj =
                                                arrDialog[mSeqParametro].create();
                                        // Shows the keyboard together with the dialog so the user
                                        // can type straight away.
                                        dialogInternoObj.getWindow().setSoftInputMode(
                                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                        dialogInternoObj.show();
                                    } else {

                                        // Each parameter's value replaces its own "[$n]", n
                                        // counting from 0. Example: prefix "SET[$0],[$1]" and
                                        // values "5" and "7" give "SET5,7".
                                        mComando = tagDoItemDoMenu.getPrefixo();
                                        for (int j = 0; j < tagDoItemDoMenu.getQtdeParametros(); j++) {
                                            mComando = mComando.replace("[$" + j + "]",
                                                    tagDoItemDoMenu.getParams().get(j).getValue());
                                        }

                                        // The filled command goes to the connection together with
                                        // the command's name; unlike the no-parameter path, '@' is
                                        // not removed and no suffix is added here.
                                        mConexaoBluetooth.enviaMensagemBT
                                                (mComando,
                                                        2
                                                        ,tagDoItemDoMenu.getNomeComando());

                                        //Se deve mostrar tambem o log do envio do comando
                                        if(tagDoItemDoMenu.getAbreJanelaLog())
                                            mConexaoBluetooth.enviaMensagemHandlerBT
                                                    (9,
                                                            "Comando com detalhe");

                                    }
                                }
                            });

                        // Cancel closes only this dialog: nothing is sent, and the remaining
                        // dialogs stay unshown until the next tap rebuilds them.
                        arrDialog[i].setNegativeButton(
                                getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }     );

                    }

                    // With parameters, sending waits for the OK on the last dialog.
                    if(tagDoItemDoMenu.getQtdeParametros()>0) {
                        AlertDialog dialog_obj = arrDialog[0].create();
                        dialog_obj.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        dialog_obj.show();
                        Log.d(AppUtil.getTag(), "Abriu o dialog");
                    } else {

                        // Without parameters, the prefix is sent with every '@' removed, and the
                        // suffix is appended when it is set; for example, prefix "@STAT" with
                        // suffix "?" gives "STAT?".
                        mComando = tagDoItemDoMenu.getPrefixo().replace("@", "");

                        //Se deve acrescentar um sufixo
                        if (tagDoItemDoMenu.getSufixo() != null)
                            mComando = tagDoItemDoMenu.getPrefixo().replace("@", "") +
                                    tagDoItemDoMenu.getSufixo();

                        mConexaoBluetooth.enviaMensagemBT(mComando,
                                2, tagDoItemDoMenu.getNomeComando());

                        //Se deve mostrar tambem o log do envio do comando
                        if (tagDoItemDoMenu.getAbreJanelaLog())
                            mConexaoBluetooth.enviaMensagemHandlerBT
                                    (9,
                                            "Comando com detalhe");
                    }

                }
            });

            // The cast requires the host activity to be an ActivityControlaDispositivo.
            mHandler = ((ActivityControlaDispositivo) getActivity()).getHandler();
        }
        return mViewFragement;
    }
//end oncreateview

    public void setCommands(List<ComandoRAS> commands) {
        // Stores only the reference; the list reaches the screen when onCreateView builds the
        // adapter, and a later call does not change the adapter's list.
        this.mComandos = commands;
    }
}
