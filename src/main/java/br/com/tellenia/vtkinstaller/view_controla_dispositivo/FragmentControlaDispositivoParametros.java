/*
 * Shows the device's parameter list in a tab and manages named groups of parameters. The activity
 * supplies the full list through setParams before the view is built, reads values into those same
 * objects, and calls notifyDataChanged. onCreateView builds the view once and wires the search
 * field, the groups button, and the group button, which first turns on checking and then saves the
 * checks. Switching between all parameters and a group replaces the list's adapter.
 */
package br.com.tellenia.vtkinstaller.view_controla_dispositivo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.ParamGroup;
import br.com.tellenia.vtkinstaller.model.ParametroRAS;
import br.com.tellenia.vtkinstaller.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Params tab: the device's parameters and the values read from it (the activity reads them, code
 * 7, and refreshes the list through notifyDataChanged). The search field narrows the list by
 * description. Parameters can be checked and saved as a named group, and a saved group's
 * parameters shown on their own.
 */
public class FragmentControlaDispositivoParametros extends Fragment {

    /**
     * Kept across onCreateView calls so the list, its adapter and the search listener are built
     * only once.
     */
    private View mViewFragement;
    private ListView mListaParametros;
    private AdapterListaParametros mAdapter;
    /**
     * The full list; group views are built from its objects, so values read from the device appear
     * in both.
     */
    private ArrayList<ParametroRAS> mParams = new ArrayList<>();
    /**
     * When false the button offers a new group; when true rows can be checked and the button saves
     * them.
     */
    private boolean mModoGrupo = false;
    /**
     * Set by the activity's reading thread, so it is volatile.
     */
    private volatile boolean mCarregou = false;

    public void setParams(List<ParametroRAS> params) {
        // Must run before the view is built for the list to show these parameters, since the
        // adapter takes mParams only when it is created.
        mParams = (ArrayList<ParametroRAS>) params;
    }

    /**
     * Read by the activity to know whether the values were already read.
     */
    public boolean getCarregou() {
        return mCarregou;
    }

    public void setCarregou(boolean carregou) {
        mCarregou = carregou;
    }

    /**
     * Asks the activity to read every parameter from the device.
     */
    public void refreshParameters() {
        ((ActivityControlaDispositivo) getActivity()).getHandler().sendEmptyMessage(Constants.MSGBT_RECARREGA_VALORES_PARAMETROS);
    }

    public void notifyDataChanged() {
        // There is no adapter before the view exists, and then there is nothing to refresh.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on the first call; later calls return the same view.
        if (mViewFragement == null) {
            mViewFragement = inflater.inflate(R.layout.fragment_controla_dispositivo_parametros, container, false);
            mListaParametros = mViewFragement.findViewById(R.id.lista_parametros);
            mostraParametros(mParams);

            EditText edtBusca = mViewFragement.findViewById(R.id.edt_busca_parametro);
            edtBusca.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters whichever adapter is current, which changes when a group is chosen.
                    mAdapter.getFilter().filter(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            final Button btnGrupo = mViewFragement.findViewById(R.id.btn_grupo);
            btnGrupo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mModoGrupo) {
                        mModoGrupo = true;
                        mAdapter.setAddGroup(true);
                        btnGrupo.setText("Gravar grupo");
                    } else {
                        mModoGrupo = false;
                        mAdapter.setAddGroup(false);
                        btnGrupo.setText("Novo grupo");
                        // With no parameter checked, leaving group mode saves nothing and asks for
                        // no name.
                        if (!mAdapter.getSelectedParams().isEmpty()) {
                            // A copy of the checked list goes to the dialog.
                            pedeNomeGrupo(new ArrayList<>(mAdapter.getSelectedParams()));
                        }
                    }
                }
            });

            mViewFragement.findViewById(R.id.btn_grupos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    escolheGrupo();
                }
            });
        }
        return mViewFragement;
    }

    private void mostraParametros(ArrayList<ParametroRAS> params) {
        // A new adapter is made each time, so the filter and the checks start again from the given
        // list.
        mAdapter = new AdapterListaParametros(getActivity(), R.layout.activity_linha_lista_parametros, params);
        mListaParametros.setAdapter(mAdapter);
    }

    private void pedeNomeGrupo(final List<ParametroRAS> selecionados) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Nome do grupo");
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ParamGroup grupo = new ParamGroup();
                // The name is taken as typed; an empty name is saved too.
                grupo.setName(input.getText().toString());
                ParamGroup.saveGroup(grupo, getActivity());
                grupo.saveParams(selecionados, getActivity());
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * The first choice is every parameter; the others are the saved groups, shown with the live
     * values of their parameters.
     */
    private void escolheGrupo() {
        final List<ParamGroup> grupos = ParamGroup.getAll(getActivity());
        // One extra slot holds the "all parameters" entry at position 0.
        String[] nomes = new String[grupos.size() + 1];
        nomes[0] = "Todos os parâmetros";
        for (int i = 0; i < grupos.size(); i++) {
            nomes[i + 1] = grupos.get(i).getName();
        }
        new AlertDialog.Builder(getActivity()).setTitle("Grupos").setItems(nomes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    mostraParametros(mParams);
                    return;
                }
                ArrayList<ParametroRAS> doGrupo = new ArrayList<>();
                // Positions shift by one: choosing row 2 opens grupos.get(1).
                for (ParametroRAS salvo : grupos.get(which - 1).getParams(getActivity())) {
                    for (ParametroRAS parametro : mParams) {
                        // Keeps the live object from mParams, not the saved copy, and follows the
                        // group's saved order.
                        if (parametro.getId() == salvo.getId()) {
                            doGrupo.add(parametro);
                        }
                    }
                }
                mostraParametros(doGrupo);
            }
        }).show();
    }
}
