/*
 * Shows a searchable list of countries for the registration flow. onCreateView builds one Pais per
 * entry of UtlPais's parallel name, area code and code arrays, binds them through AdapterPais, and
 * re-filters the list on every edit of the search box. Picking a row is handled inside
 * AdapterPais, which stores the country and returns to the form.
 */
package br.com.tellenia.vtkinstaller.view_register;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.Pais;
import br.com.tellenia.vtkinstaller.util.UtlPais;

import java.util.ArrayList;

public class FragmentPais extends Fragment {

    private OnFragmentInteractionListener mListener;

    private UtlPais utlPais;

    public Context context;

    EditText edtCountrySearch;
    ListView countrylist;

    AdapterPais adapterPais;

    /**
     * Filled in onCreateView and passed to AdapterPais, which keeps it as its full list.
     */
    ArrayList<Pais> countryArray = new ArrayList<Pais>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        utlPais = UtlPais.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pais, container, false);

        countrylist = view.findViewById(R.id.listCountries);
        edtCountrySearch = view.findViewById(R.id.edtCountrySearch);

        // Keeps the soft keyboard hidden when the list opens; together with clearFocus, the search
        // box does not grab input at once.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        edtCountrySearch.clearFocus();

        // The three arrays are read at the same index, so the area code and code arrays need at
        // least as many entries as the names array.
        for (int i = 0; i < UtlPais.getCountryNames().length; i++) {
            countryArray.add(new Pais(UtlPais.getCountryNames()[i], (UtlPais.getCountryAreaCodes()[i]), (UtlPais.getCountryCodes()[i])));
        }

        adapterPais = new AdapterPais(getActivity(), R.layout.fragment_pais_linha, countryArray);
        countrylist.setItemsCanFocus(false);
        countrylist.setAdapter(adapterPais);
        countrylist.setTextFilterEnabled(true);

        edtCountrySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // count < before means characters were removed, for example "Braz" edited to
                // "Bra". Resetting first lets the filter search all countries again, since
                // otherwise it only scans the earlier narrower matches.
                if (count < before) {
                    adapterPais.resetData();
                }
                adapterPais.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }
    /**
     * Forwards the uri only while a listener is attached; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
