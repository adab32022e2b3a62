/*
 * Feeds a list view with one row per ComandoRAS, showing the command name on the first line and
 * its help text on the second, beside a fixed play icon. getView builds each row from the shared
 * list by position and stores the ComandoRAS itself in the row's tag, so click code reads the
 * command from the view rather than from getItem.
 */
package br.com.tellenia.vtkinstaller.view_controla_dispositivo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.tellenia.vtkinstaller.R;
import br.com.tellenia.vtkinstaller.model.ComandoRAS;

import java.util.List;

public class AdapterListaComandos extends BaseAdapter {
    private List<ComandoRAS> commands = null;
    Context context;
    /**
     * Static, so every adapter instance inflates with the inflater set by the most recently
     * constructed one.
     */
    private static LayoutInflater inflater = null;

    public AdapterListaComandos(Activity context, List<ComandoRAS> cmd) {
        this.context = context;
        // allows to inflate the row layout file, generate View objects for the various widgets
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.commands = cmd;
    }

    public int getCount() {
        // A null list counts as empty, so the list asks getView for no rows.
        if(commands!=null)
            return commands.size();
        else
            return 0;
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the command; the command is reached through the row tag.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        final View rowView;

        rowView = inflater.inflate(R.layout.activity_linha_lista_comandos, null);
        holder.tv1 = rowView.findViewById(R.id.firstLine_comandos);
        holder.tv2 = rowView.findViewById(R.id.secondLine_comandos);
        holder.img = rowView.findViewById(R.id.icon);

        ComandoRAS itemVO = commands.get(position);
        holder.img.setImageResource(android.R.drawable.ic_media_play);
        holder.tv1.setText(commands.get(position).getNomeComando());
        holder.tv2.setText(commands.get(position).getHelp());

        // Usa o TAG(View) para indicar o ComandoRAS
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
