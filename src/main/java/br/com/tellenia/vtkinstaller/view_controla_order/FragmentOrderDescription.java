/*
 * Lets the installer write a free-text message on the order and save it. The field is filled from
 * the order in the activity's intent. On save, the stored order is reloaded by id, only its
 * installer message is changed, and the order is written back, so other fields saved elsewhere are
 * kept.
 */
package br.com.tellenia.vtkinstaller.view_controla_order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.InstallerOrder;
import br.com.tellenia.vtkinstaller.model.InstallerOrders;
import br.com.tellenia.vtkinstaller.util.WebServiceVelotrack;

public class FragmentOrderDescription extends Fragment {

    private InstallerOrder mInstallerOrder;

    EditText edtDescription;
    Button btnSave;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_order_description, container, false);

        edtDescription = view.findViewById(R.id.edt_description);
        btnSave = view.findViewById(R.id.btn_save);

        // The returned instance is not kept.
        WebServiceVelotrack.getInstance(getContext());

        btnSave.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) { // Executa o clique

                mInstallerOrder = InstallerOrders
                        .getOrderPeloId(getContext(), mInstallerOrder.getIdinstallerorder(),
                                null );

                mInstallerOrder.setInstaller_message(edtDescription.getText().toString());

                InstallerOrders.gravaInstallerOrder(mInstallerOrder, getContext());

            } // fim onClick

        }); // Fim do btn_save


        // This is assigned before the view is returned, so it is already set by the time any click
        // can reach the save listener.
        mInstallerOrder = (InstallerOrder)getActivity().getIntent().
                getSerializableExtra("InstallerOrder");

        edtDescription.setText(mInstallerOrder.getInstaller_message());
        // IME_ACTION_NONE tells the keyboard to offer no action button for this field.
        edtDescription.setImeOptions(EditorInfo.IME_ACTION_NONE);

        return view;


    } // Fim onCreateView


}
