/*
 * Adapts a list of Pais to the country picker rows and filters them by name as the user types.
 * data is the list currently shown and searcheddata is the full list from the constructor;
 * Countryfilter narrows data, and resetData restores the full list. Tapping a row stores that
 * country's code and area code in the saved Installer and asks ActivityRegister to show the
 * registration form again.
 */
package br.com.tellenia.vtkinstaller.view_register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.Installer;
import br.com.tellenia.vtkinstaller.model.Pais;

import java.util.ArrayList;

import xdroid.toaster.Toaster;

public class AdapterPais extends ArrayAdapter<Pais> implements Filterable {

    Context context;
    int layoutResourceId;

    /**
     * Both fields point to the constructor's list at first; filtering only replaces data, so
     * searcheddata keeps every country.
     */
    ArrayList<Pais> data;
    ArrayList<Pais> searcheddata;

    private Countryfilter countryFilter;

    /**
     * getCount and getItem read data instead of ArrayAdapter's own list, so the ListView follows
     * the filtered list.
     */
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Pais getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the Pais hash, so two countries with equal hashes share an id.
        return data.get(position).hashCode();
    }

    public AdapterPais(Context context, int layoutResourceId, ArrayList<Pais> data) {
        super(context, R.layout.fragment_pais_linha, data);

        this.context = context;
        this.data = data;
        this.searcheddata = data;
        this.layoutResourceId = layoutResourceId;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CountryHolder holder = null;

        // Inflates and caches the row's views only for a new row; recycled rows reuse the holder
        // saved in the tag.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.fragment_pais_linha, parent, false);

            holder = new CountryHolder();

            holder.txtVwCountryName = row.findViewById(R.id.txtcountryname);
            holder.txtVwCountryCode = row.findViewById(R.id.txtcountrycode);
            holder.countryllyt = row.findViewById(R.id.countryllyt);
            row.setTag(holder);
        } else {
            holder = (CountryHolder) row.getTag();
        }

        // country is captured by the click listener below; each bind sets a new listener, so a
        // recycled row always selects the country it now shows.
        final Pais country = data.get(position);
        holder.txtVwCountryName.setText(country.getCountryName());
        holder.txtVwCountryCode.setText(country.getCountryAreaCode());

        holder.txtVwCountryName.setTag(position);
        holder.txtVwCountryCode.setTag(position);

        holder.countryllyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Loads, updates and saves the stored Installer, so the pick survives even though
                // the form is rebuilt from a new view.
                Installer mInstaller = Installer.carregaPreferencias(context);
                mInstaller.setCountry_code(country.getCountryCode());
                mInstaller.setCountry_area_code(country.getCountryAreaCode());
                mInstaller.gravaPreferencias(context);
                switchFragment();

                Toaster.toastLong(context.getString(R.string.selecting) + country.getCountryCode());
            }
        });
        return row;
    }


    public static class CountryHolder {

        RelativeLayout countryllyt;
        TextView txtVwCountryName;
        TextView txtVwCountryCode;
    }


    /**
     * Called before filtering a shorter query, so the next search starts from every country
     * instead of the narrowed list.
     */
    public void resetData() {
        data = searcheddata;
    }


    @Override
    public Filter getFilter() {

        if (countryFilter == null)
            countryFilter = new Countryfilter();

        return countryFilter;
    }


    private class Countryfilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A non-empty constraint keeps the countries whose name contains it, ignoring case;
            // an empty constraint gives the full list.
            if (constraint != null && constraint.length() != 0) {

                ArrayList<Pais> filterArray = new ArrayList<Pais>();
                for (Pais pais : data) {
                    if (pais.getCountryName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterArray.add(pais);
                    }
                }
                results.values = filterArray;
                results.count = filterArray.size();

            } else {
                results.values = searcheddata;
                results.count = searcheddata.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Both branches install the results. A zero count also shows an empty list and adds a
            // toast saying no country matched.
            if (results.count == 0) {
                data = (ArrayList<Pais>) results.values;
                notifyDataSetChanged();
                Toaster.toastLong(R.string.no_country_matched);

            } else {

                data = (ArrayList<Pais>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    private void switchFragment() {
        if (context == null)
            return;

        // Only an ActivityRegister host can switch back; any other context leaves the list on
        // screen.
        if (context instanceof ActivityRegister) {
            ActivityRegister regAux = ((ActivityRegister) context);
            regAux.getRegisterFrag();
        }
    }

}
