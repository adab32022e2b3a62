/*
 * Feeds installer orders into a list view, one row per order showing customer, seller, scheduled
 * date, formatted value and a status icon. The adapter keeps the full set in an InstallerOrders
 * holder and shows whatever list the data field points at, since getCount, getItem and getView all
 * read that field. The filter that getFilter creates on first use rebuilds data from the full set
 * by matching each order's status against the filter text, then tells the list to redraw. Each
 * row's tag carries a copy of its order.
 */
package br.com.tellenia.vtkinstaller.view_main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.InstallerOrder;
import br.com.tellenia.vtkinstaller.model.InstallerOrders;
import br.com.tellenia.vtkinstaller.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterListaOrdensInstalacao extends BaseAdapter implements Filterable {

    Context context;
    /**
     * Starts as the full list and is replaced by the filter's result in publishResults, so
     * positions index into what is currently shown.
     */
    List<InstallerOrder> data;
    private static LayoutInflater inflater = null;
    private int resourceList;
    /**
     * Filtering reads only from here and never from data, so each new filter text starts from the
     * full set instead of narrowing the previous result.
     */
    private InstallerOrders mInstallerOrders;

    OrderFilter orderFilter;

    public AdapterListaOrdensInstalacao(Activity context, InstallerOrders installerOrders, int resourceList) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mInstallerOrders = installerOrders;
        data = mInstallerOrders.getInstallerOrders();
        this.resourceList = resourceList;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the order's hashCode, not its position, so it stays with the order when
        // filtering moves it to another position.
        return data.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        // A fresh row is inflated on every call and convertView is not used, so the Holder only
        // groups this row's views for the code below.
        View vi = inflater.inflate(resourceList, null);

        holder.tv1 = vi.findViewById(R.id.firstLine_order_customer);
        holder.tv2 = vi.findViewById(R.id.secondLine_order_seller);
        holder.tv3 = vi.findViewById(R.id.secondLine_order_date);
        holder.tv4 = vi.findViewById(R.id.firstLine_order_value);
        holder.img = vi.findViewById(R.id.icon);

        // Each field of the order at this position is copied through setters into a new
        // InstallerOrder, which is later stored as the row's tag.
        InstallerOrder ordem = new InstallerOrder();
        ordem.setCustomer(data.get(position).getCustomer());
        ordem.setSeller(data.get(position).getSeller());
        ordem.setIdinstallerorder(data.get(position).getIdinstallerorder());
        ordem.setStatus(data.get(position).getStatus());
        ordem.setOrder_value(data.get(position).getOrder_value());
        ordem.setScheduled_date(data.get(position).getScheduled_date());
        ordem.setAddress_city(data.get(position).getAddress_city());
        ordem.setAddress_district(data.get(position).getAddress_district());
        ordem.setAddress_state(data.get(position).getAddress_state());
        ordem.setAddress_street(data.get(position).getAddress_street());
        ordem.setAddress_complement(data.get(position).getAddress_complement());
        ordem.setAddress_zip(data.get(position).getAddress_zip());
        ordem.setContact_name(data.get(position).getContact_name());
        ordem.setContact_phone1(data.get(position).getContact_phone1());
        ordem.setContact_phone2(data.get(position).getContact_phone2());
        ordem.setLatitude(data.get(position).getLatitude());
        ordem.setLongitude(data.get(position).getLongitude());
        ordem.setOrder_description(data.get(position).getOrder_description());
        ordem.setLast_updated(data.get(position).getLast_updated());
        ordem.setItens(data.get(position).getItens());

        int colorfilter;

        // Icon and tint depend on the one-letter status, and any status outside these five leaves
        // the icon as the layout defines it.
        if (ordem.getStatus().equals("L")) {
            holder.img.setImageResource(android.R.drawable.ic_media_pause);
            colorfilter = Color.parseColor("#ff99cc00");
            holder.img.setColorFilter(colorfilter);

        } else if (ordem.getStatus().equals("C")) {
            holder.img.setImageResource(android.R.drawable.ic_delete);
            colorfilter = Color.parseColor("#ffcc0000");
            holder.img.setColorFilter(colorfilter);

        } else if (ordem.getStatus().equals("S")) {
            holder.img.setImageResource(android.R.drawable.ic_media_play);
            colorfilter = Color.parseColor("#ff99cc00");
            holder.img.setColorFilter(colorfilter);

        } else if (ordem.getStatus().equals("F")) {
            holder.img.setImageResource(R.mipmap.checkmark);
            colorfilter = Color.parseColor("#ffcc0000");
            holder.img.setColorFilter(colorfilter);

        } else if (ordem.getStatus().equals("P")) {
            holder.img.setImageResource(android.R.drawable.star_off);
            colorfilter = Color.parseColor("#ff99cc00");
            holder.img.setColorFilter(colorfilter);
        }

        holder.tv1.setText(ordem.getCustomer());
        holder.tv2.setText(ordem.getSeller());
        holder.tv3.setText(ordem.getScheduled_date());
        // Shown with two decimals after the currency prefix, using the default locale's separator:
        // 12.5 becomes R$ 12.50 under an English locale.
        holder.tv4.setText(String.format("R$ %.2f", Float.valueOf(ordem.getOrder_value())));
        Log.d(AppUtil.getTag(), "datescheduled=" + ordem.getScheduled_date());
        Log.d(AppUtil.getTag(), "orderval=" + ordem.getOrder_value());
        // With the copy attached, code that receives the row view can get its order without
        // indexing into data.
        vi.setTag(ordem);

        return vi;
    }

    public class Holder {
        ImageView img;
        TextView tv1, tv2, tv3, tv4;
    }

    // Filter Class
    @Override
    public Filter getFilter() {

        // Built once and reused, so every call returns the same filter instance.
        if (orderFilter == null) {
            orderFilter = new OrderFilter();
        }

        return orderFilter;
    }

    private class OrderFilter extends Filter {

        // Keeps the orders whose status letter appears in the filter string
        @Override
        protected FilterResults performFiltering(CharSequence filterString) {

            FilterResults resultSet = new FilterResults();

            // Null or empty text puts the complete set back.
            if (filterString == null || filterString.length() == 0) {

                resultSet.values = mInstallerOrders.getInstallerOrders();
                resultSet.count = mInstallerOrders.getInstallerOrders().size();
            } else {

                ArrayList<InstallerOrder> ordersList = new ArrayList<>();

                for (InstallerOrder ord : mInstallerOrders.getInstallerOrders()) {

                    // For example, filter text "LS" keeps orders with status L or S and drops
                    // those with C, F or P.
                    if (filterString.toString().indexOf(ord.getStatus()) != -1) {
                        ordersList.add(ord);
                    }
                }

                resultSet.values = ordersList;
                resultSet.count = ordersList.size();
            }
            return resultSet;
        }

        /**
         * Filter calls this on the UI thread after performFiltering has run on a worker thread.
         * Both branches replace data with the result list and redraw, so a result with no matches
         * shows an empty list rather than keeping the old rows.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResult) {

            if (filterResult.count == 0) {

                data = (ArrayList<InstallerOrder>) filterResult.values;
                notifyDataSetChanged();

            } else {
                data = (ArrayList<InstallerOrder>) filterResult.values;
                notifyDataSetChanged();
            }
        }
    }
}
