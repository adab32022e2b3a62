/*
 * Turns a list of name/value pairs into list rows: the name goes on the first line of the row and
 * the value on the second. getView inflates a new row from the layout given to the constructor on
 * every call and tags that row with a NameValuePair built from the entry.
 */
package br.com.tellenia.vtkinstaller.view_controla_order;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.util.NameValuePair;

import java.util.ArrayList;

public class AdapterDetalhesOrder extends BaseAdapter {

    Context context;
    private static LayoutInflater inflater = null;
    private int resourceList;
    private ArrayList<NameValuePair> arrDetalhesOrder;

    /**
     * The layout given by resourceLista must contain firstLine_detOrder and secondLine_detOrder,
     * because getView looks both up by id.
     */
    public AdapterDetalhesOrder(Activity mainActivity, ArrayList<NameValuePair> order, int resourceLista) {

        context = mainActivity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resourceList = resourceLista;
        arrDetalhesOrder = order;

    }

    @Override
    public int getCount() {
        return arrDetalhesOrder.size();
    }

    /**
     * Returns the position itself, not the pair; the pair is reached through the row's tag.
     */
    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View vi = inflater.inflate(resourceList, null);

        holder.tv1 = vi.findViewById(R.id.firstLine_detOrder);
        holder.tv2 = vi.findViewById(R.id.secondLine_detOrder);

        // A new pair is built from the entry's name and value, and that new pair becomes the row's
        // tag.
        NameValuePair nvp = new NameValuePair(arrDetalhesOrder.get(position).getName(),
                arrDetalhesOrder.get(position).getValue());

        holder.tv1.setText(nvp.getName());
        holder.tv2.setText(nvp.getValue());
        vi.setTag(nvp);

        return vi;
    }

    public class Holder {
        TextView tv1, tv2;
    }


}
