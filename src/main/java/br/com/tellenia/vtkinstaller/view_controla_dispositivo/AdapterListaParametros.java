package br.com.tellenia.vtkinstaller.view_controla_dispositivo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.ParametroRAS;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for ParametroRAS rows with filtering by description and an optional checkbox mode for
 * choosing parameters to add to a group.
 */
public class AdapterListaParametros extends ArrayAdapter<ParametroRAS> implements Filterable{
    private ArrayList<ParametroRAS> mParametrosRAS = null;
    Context context;
    private static LayoutInflater inflater = null;
    ParameterFilter mParameterFilter;
    private String strFiltro;
    private boolean isAddGroup = false;
    private List<ParametroRAS> selectedParams = new ArrayList<ParametroRAS>();
    private ArrayList<ParametroRAS> searcheddata;

    public AdapterListaParametros(Context context, int resouce, ArrayList<ParametroRAS> param) {
        super(context, resouce, param);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mParametrosRAS = param;
        // searcheddata keeps the full list so that clearing the filter or calling resetData can
        // bring it back after filtering has replaced mParametrosRAS.
        searcheddata = param;
    }

    public List<ParametroRAS> getSelectedParams(){
        return selectedParams;
    }

    /***
     * Adiciona CheckBox em cada parametro para indicar se é para adicionar na lista de Grupos
     * @param isAddGroup
     */
    public void setAddGroup (boolean isAddGroup) {
        // Every check mark is cleared when the mode changes, and turning the mode on starts a new
        // selection.
        this.isAddGroup = isAddGroup;
        if (isAddGroup) {
            selectedParams.clear();
        }
        // O codigo abaixo 'reseta' alguma lixo de alteração antes de notificar as mudanças.
        for (ParametroRAS parRAS: mParametrosRAS) {
            parRAS.setChecked(false);
        }

        notifyDataSetChanged();
    }

    public int getCount() {
        if(mParametrosRAS!=null)
            return mParametrosRAS.size();
        else
            return 0;
    }

    public ParametroRAS getItem(int position) {
        return mParametrosRAS.get(position);
    }

    public long getItemId(int position) {
        // O indicado para obter um ID único é o hashCode do objeto
        return mParametrosRAS.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        final View rowView;

        rowView = inflater.inflate(R.layout.activity_linha_lista_parametros, null);
        holder.tv1 = rowView.findViewById(R.id.firstLine_parametros);
        holder.tv2 = rowView.findViewById(R.id.secondLine_parametros);
        holder.img = rowView.findViewById(R.id.icon);
        holder.img2 = rowView.findViewById(R.id.icon2);
        holder.checkBox = rowView.findViewById(R.id.checkbox);

        final ParametroRAS parRAS = mParametrosRAS.get(position);
        // Read-only parameters never change checkbox visibility, so the checkbox stays as the
        // layout sets it.
        if(parRAS.getReadOnly())
            holder.img.setImageResource(android.R.drawable.ic_media_pause);
        else {
            if(isAddGroup) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.img.setVisibility(View.GONE);
            }else{
                holder.checkBox.setVisibility(View.GONE);
                holder.img.setVisibility(View.VISIBLE);
            }
            holder.img.setImageResource(android.R.drawable.ic_media_play);
        }
        holder.tv1.setText(mParametrosRAS.get(position).getDescricao());
        holder.tv2.setText(mParametrosRAS.get(position).getValor());
        holder.img2.setTag(parRAS);
        holder.img2.setImageResource(android.R.drawable.ic_popup_sync);
        // The saved state is applied before the listener is set, so this line does not add to
        // selectedParams.
        holder.checkBox.setChecked(parRAS.isChecked());
        holder.checkBox.setOnCheckedChangeListener(new AppCompatCheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                parRAS.setChecked(isChecked);
                if(isChecked) {
                    // Checking the same item twice can add it twice, and remove only takes out one
                    // copy.
                    selectedParams.add(parRAS);
                }else {
                    selectedParams.remove(parRAS);
                }
            }
        });
        // Usa o TAG(View) para indicar o Objeto
        rowView.setTag(parRAS);
        return rowView;
    }


    public class Holder {
        TextView tv1;
        TextView tv2;
        ImageView img;
        ImageButton img2;
        AppCompatCheckBox checkBox;
    }

    /**
     * Brings back the full list without notifying; the caller must call notifyDataSetChanged.
     */
    public void resetData() {
        mParametrosRAS= searcheddata;
    }

    /**
     * Returns a filter that can be used to constrain data with a filtering
     * pattern.
     *
     * @return a filter used to constrain data
     */
    @Override
    public Filter getFilter() {
        if(mParameterFilter == null) {
            mParameterFilter = new ParameterFilter();
        }
        return mParameterFilter;
    }


    private class ParameterFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {

                // No filter implemented we return all the list
                results.values = searcheddata;
                results.count = searcheddata.size();
                strFiltro="";
            }
            else {
                // We perform filtering operation
                List<ParametroRAS> nPlanetList = new ArrayList<>();

                strFiltro = constraint.toString();
                // Filtering scans the full list, so a shorter text widens the result again. The
                // match ignores case: a filter of "rpm" matches a description holding "RPM".
                for (ParametroRAS p : searcheddata) {
                    if (p.getDescricao().toUpperCase().contains(constraint.toString().toUpperCase())){
                        nPlanetList.add(p);
                    }
                }

                results.values = nPlanetList;
                results.count = nPlanetList.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // An empty result is still shown, and a toast is added; the list becomes empty rather
            // than keeping the old rows.
            if (filterResults.count == 0) {
                mParametrosRAS = (ArrayList<ParametroRAS>) filterResults.values;
                notifyDataSetChanged();
                Toast.makeText(getContext(), getContext().getString(R.string.no_country_matched), Toast.LENGTH_LONG).show();
            } else {
                mParametrosRAS = (ArrayList<ParametroRAS>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }

}
