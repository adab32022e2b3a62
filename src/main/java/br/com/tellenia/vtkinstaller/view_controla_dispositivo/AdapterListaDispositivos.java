/*
 * Feeds a list view with one row per registered Bluetooth device, built from a row layout and a
 * button image chosen by the caller. Each row shows the host name and address. Both the row's tag
 * and its button's tag hold a new DispositivoBluetooth that copies the entry's host name, address
 * and senha. A press on the row's button hands the whole row view to the FragmentMainEquipamentos
 * handler, which can read the device from the tag.
 */
package br.com.tellenia.vtkinstaller.view_controla_dispositivo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.DispositivoBluetooth;
import br.com.tellenia.vtkinstaller.model.DispositivosBluetooth;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.view_main.FragmentMainEquipamentos;

public class AdapterListaDispositivos  extends BaseAdapter {
    private DispositivosBluetooth mDispositivosRegistrados =null;
    Context context;
    /**
     * Static: every instance shares it, and each constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    private int resourceImage = 0;
    /**
     * Layout id inflated for every row. It must contain firstLine_dispositivos,
     * secondLine_dispositivos, icon and icon2, or the lookups in getView return null and the
     * setText or listener calls throw.
     */
    private int resourceList = 0;
    private FragmentMainEquipamentos mFragmentMainEquipamentos = null;
    private int mPosition;

    /**
     * Construtor
     */
    public AdapterListaDispositivos(Activity context, DispositivosBluetooth teste,
                                    int resourceList, int resourceImage, FragmentMainEquipamentos fragmentMainEquipamentos) {
        this.context = context;
        // allows to inflate the row layout file, generate View objects for the various widgets
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mDispositivosRegistrados = teste;
        this.resourceImage = resourceImage;
        this.resourceList = resourceList;
        this.mFragmentMainEquipamentos = fragmentMainEquipamentos;
    }

    @Override
    public int getCount() {
        // Delegates to the device collection, which must be non-null; unlike the command adapter
        // there is no empty fallback.
        return mDispositivosRegistrados.getCount();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        final View rowView;

        rowView = inflater.inflate(resourceList, null);
        holder.tv1 = rowView.findViewById(R.id.firstLine_dispositivos);
        holder.tv2 = rowView.findViewById(R.id.secondLine_dispositivos);
        holder.img = rowView.findViewById(R.id.icon);
        holder.btn = rowView.findViewById(R.id.icon2);
        mPosition = position;
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(AppUtil.getTag(),"Clicou para apagar" + mPosition);

                // The final rowView captured here is this row's own view, so the handler receives
                // the tag set at the end of getView.
                mFragmentMainEquipamentos.clickDispositivoListaHandler(rowView);
            }
        });

        // A new object is filled from the entry instead of storing the entry itself, and both tags
        // below point to this same copy.
        DispositivoBluetooth itemVO = new DispositivoBluetooth();
        itemVO.setHostName(mDispositivosRegistrados.getDispositivo(position).getHostName());
        itemVO.setEndereco(mDispositivosRegistrados.getDispositivo(position).getEndereco());
        itemVO.setSenha(mDispositivosRegistrados.getDispositivo(position).getSenha());

        Log.d(AppUtil.getTag(),"getView ind=" +position + " host="+ mDispositivosRegistrados.getDispositivo(position).getHostName());

        holder.img.setImageResource(android.R.drawable.ic_media_play);
        holder.tv1.setText(mDispositivosRegistrados.getDispositivo(position).getHostName());
        holder.tv2.setText(mDispositivosRegistrados.getDispositivo(position).getEndereco());
        holder.btn.setImageResource(resourceImage);
        holder.btn.setTag(itemVO);
        rowView.setTag(itemVO);
        return rowView;
    }


    public class Holder {
        TextView tv1;
        TextView tv2;
        ImageView img;
        ImageButton btn;
    }
}
