package br.com.tellenia.vtkinstaller.view_controla_dispositivo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.PortasRAS;
import br.com.tellenia.vtkinstaller.util.Constants;

/**
 * Ports tab: the device's ports and the values read from it. The activity reads them (code 11)
 * and refreshes the list through the adapter handed to it here.
 */
public class FragmentControlaDispositivoPortas extends Fragment {

    private View mViewFragement;
    private PortasRAS mPortasRAS;
    /**
     * Set by the activity's reading thread, so it is volatile.
     */
    private volatile boolean mCarregou = false;

    /**
     * Must be set before the view is first created; the adapter is built from it only once.
     */
    public void setPortasRAS(PortasRAS portasRAS) {
        mPortasRAS = portasRAS;
    }

    public boolean getCarregou() {
        return mCarregou;
    }

    public void setCarregou(boolean carregou) {
        mCarregou = carregou;
    }

    /**
     * Asks the activity to read every port from the device.
     */
    public void carrega() {
        ((ActivityControlaDispositivo) getActivity()).getHandler().sendEmptyMessage(Constants.MSGBT_RECARREGA_VALORES_PORTAS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once, so the adapter is built and handed over a single time.
        if (mViewFragement == null) {
            mViewFragement = inflater.inflate(R.layout.fragment_controla_dispositivo_portas, container, false);
            AdapterListaPortas adapter = new AdapterListaPortas(getActivity(), mPortasRAS);
            ((ListView) mViewFragement.findViewById(R.id.lista_portas)).setAdapter(adapter);
            ((ActivityControlaDispositivo) getActivity()).setPortasAdapter(adapter);
        }
        return mViewFragement;
    }
}
