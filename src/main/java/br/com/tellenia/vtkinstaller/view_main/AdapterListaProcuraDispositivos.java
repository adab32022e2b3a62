/*
 * Fills a list view with Bluetooth devices from a search, one row per entry in a
 * DispositivosBluetooth collection, showing host name, address and an icon picked from the host
 * name's first five characters. The adapter keeps no list of its own: count and rows are read from
 * that collection each time they are asked for. Each row's tag holds a copy of its device.
 */
package br.com.tellenia.vtkinstaller.view_main;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.DispositivoBluetooth;
import br.com.tellenia.vtkinstaller.model.DispositivosBluetooth;
import br.com.tellenia.vtkinstaller.util.AppUtil;

public class AdapterListaProcuraDispositivos extends BaseAdapter {
    Context context;
    private DispositivosBluetooth mDispositivosProcura;
    private static LayoutInflater inflater = null;
    private int resourceList;

    public AdapterListaProcuraDispositivos(Activity context, DispositivosBluetooth dispositivosproc, int resourceList) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mDispositivosProcura = dispositivosproc;
        this.resourceList = resourceList;
    }

    @Override
    public int getCount() {
        return mDispositivosProcura.getCount();

    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId both return the position itself, not the device. The device is
        // reachable through the row's tag set in getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        ImageView img;
        TextView tv1, tv2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;

        holder = new Holder();

        // A new row is inflated for every position and convertView is ignored.
        View vi = inflater.inflate(resourceList, null);

        holder.tv1 = vi.findViewById(R.id.firstLine_order_customer);
        holder.tv2 = vi.findViewById(R.id.secondLine_order_seller);
        holder.img = vi.findViewById(R.id.icon);

        // The copy holds host name, address and the senha value and becomes the row's tag.
        DispositivoBluetooth dispositivoBLU = new DispositivoBluetooth();
        dispositivoBLU.setHostName(mDispositivosProcura.getDispositivo(position).getHostName());
        dispositivoBLU.setEndereco(mDispositivosProcura.getDispositivo(position).getEndereco());
        dispositivoBLU.setSenha(mDispositivosProcura.getDispositivo(position).getSenha());

        Log.d(AppUtil.getTag(), "getView ind=" + position + " host=" + mDispositivosProcura.getDispositivo(position).getHostName());

        // First five characters of the host name, used to recognize the device type
        String teste = "";

        // Only host names longer than five characters are cut: "VELOT-01" gives "VELOT" and the
        // ic_input_add icon. A null name, or one of five characters or fewer (including exactly
        // "VELOT"), leaves teste empty and gets ic_delete.
        if (mDispositivosProcura.getDispositivo(position).getHostName() != null && mDispositivosProcura.getDispositivo(position).getHostName().length() > 5) {

            teste = mDispositivosProcura.getDispositivo(position).getHostName().substring(0, 5);
        }

        Log.d(AppUtil.getTag(), "teste=" + teste);

        if (teste.equals("VELOT")) {
            holder.img.setImageResource(android.R.drawable.ic_input_add);
        } else {
            holder.img.setImageResource(android.R.drawable.ic_delete);
        }

        holder.tv1.setText(mDispositivosProcura.getDispositivo(position).getHostName());
        holder.tv2.setText(mDispositivosProcura.getDispositivo(position).getEndereco());

        vi.setTag(dispositivoBLU);

        return vi;
    }

}
