/*
 * Feeds a list view with one row per port in a PortasRAS collection, showing its description and
 * value. The row icon tells output ports from the rest. The row's tag holds a new PortaRAS copying
 * the port's description, tipo, help, id and valor, which click code can read from the view.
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
import br.com.tellenia.vtkinstaller.model.PortaRAS;
import br.com.tellenia.vtkinstaller.model.PortasRAS;
import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.Constants;

public class AdapterListaPortas extends BaseAdapter {
    private PortasRAS mPortasRAS = null;
    Context context;
    /**
     * Static, so every instance uses the inflater from the last constructor call.
     */
    private static LayoutInflater inflater = null;

    public AdapterListaPortas(Activity context, PortasRAS positionPorts) {
        this.context = context;
        // allows to inflate the row layout file, generate View objects for the various widgets
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mPortasRAS = positionPorts;
    }

    public int getCount() {
        // Delegates to PortasRAS with no null check, so the collection must be set before the list
        // asks for its count.
        return mPortasRAS.getCount();
    }

    public Object getItem(int position) {
        // Returns the boxed position; the port itself travels in the row tag.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        final View rowView;

        rowView = inflater.inflate(R.layout.activity_linha_lista_portas, null);
        holder.tv1 = rowView.findViewById(R.id.firstLine_portas);
        holder.tv2 = rowView.findViewById(R.id.secondLine_portas);
        holder.img = rowView.findViewById(R.id.icon);

        // Copia da porta usada no TAG(View)
        PortaRAS itemVO = new PortaRAS();
        itemVO.setDescricao(mPortasRAS.getPorta(position).getDescricao());
        itemVO.setTipo(mPortasRAS.getPorta(position).getTipo());
        itemVO.setHelp(mPortasRAS.getPorta(position).getHelp());
        itemVO.setId(mPortasRAS.getPorta(position).getId());
        itemVO.setValor(mPortasRAS.getPorta(position).getValor());

        Log.d(AppUtil.getTag(),"getView ind="+ position + " desc=" +mPortasRAS.getPorta(position).getDescricao()
                + " id="+mPortasRAS.getPorta(position).getId()
                + " val=" + mPortasRAS.getPorta(position).getValor());


        // Only the two output types, PORTA_DIGITAL_SAIDA and PORTA_ANALOGICA_SAIDA, get the play
        // icon; any other tipo, including an unknown one, falls to the pause icon. For example, a
        // port whose tipo equals PORTA_ANALOGICA_SAIDA shows play.
        if(mPortasRAS.getPorta(position).getTipo() == Constants.PORTA_DIGITAL_SAIDA || mPortasRAS.getPorta(position).getTipo() == Constants.PORTA_ANALOGICA_SAIDA)
            holder.img.setImageResource(android.R.drawable.ic_media_play);
        else
            holder.img.setImageResource(android.R.drawable.ic_media_pause);
        holder.tv1.setText(mPortasRAS.getPorta(position).getDescricao());
        holder.tv2.setText(mPortasRAS.getPorta(position).getValor());
        // Usa o TAG(View) para indicar o Objeto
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
