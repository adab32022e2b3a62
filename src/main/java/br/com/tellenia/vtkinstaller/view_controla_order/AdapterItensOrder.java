/*
 * Turns a list of order items into list rows, each showing the item's vehicle, device code and
 * vehicle code. The constructor takes the first list and the row layout. setaArrayItens only swaps
 * the list reference, and getCount and getView read whichever list is current. Each getView call
 * inflates a new row and tags it with the item it shows.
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
import br.com.tellenia.vtkinstaller.model.InstallerOrderItem;

import java.util.ArrayList;

public class AdapterItensOrder extends BaseAdapter {

    Context context;
    private LayoutInflater inflater = null;
    private int resourceList;
    private ArrayList<InstallerOrderItem> arrItensOrder;

    /**
     * The layout given by resourceLista must contain firstLine_itensOrder, secondLine_itensOrder
     * and item_order_placa, the three ids getView fills.
     */
    public AdapterItensOrder(Activity mainActivity, ArrayList<InstallerOrderItem> itensOrder, int resourceLista) {

        context = mainActivity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resourceList = resourceLista;
        arrItensOrder = itensOrder;
    }

    /**
     * Only replaces the list reference; the adapter itself sends no change notice to its list
     * view.
     */
    public void setaArrayItens(ArrayList<InstallerOrderItem> aarrayItens) {
        arrItensOrder = aarrayItens;
    }

    @Override
    public int getCount() {
        return arrItensOrder.size();
    }

    /**
     * Returns the position, not the item; the item is read from the row's tag.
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

        holder.tv1 = vi.findViewById(R.id.firstLine_itensOrder);
        holder.tv2 = vi.findViewById(R.id.secondLine_itensOrder);
        holder.tv3 = vi.findViewById(R.id.item_order_placa);

        InstallerOrderItem ioi = arrItensOrder.get(position);

        holder.tv1.setText(ioi.getVehicle());
        holder.tv2.setText(ioi.getDevice_code());
        holder.tv3.setText(ioi.getVehicle_code());

        // The tagged item is the list's own object, not a copy, so a click handler that reads the
        // tag gets the same InstallerOrderItem.
        vi.setTag(ioi);

        return vi;
    }

    public class Holder {
        TextView tv1, tv2, tv3;
    }

}
