/*
 * Stores app data as Gson JSON in the private preferences file "info". A DataInfo is kept under
 * "data", and a list of ParamGroup under "param_group". saveParamGroup works as read-modify-write:
 * it loads the whole list through getParamGroupList, updates or appends the group, and rewrites
 * the full list. Each method opens the preferences and creates its own Gson, so no state is kept
 * between calls.
 */
package br.com.tellenia.vtkinstaller.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.tellenia.vtkinstaller.model.ParamGroup;
import br.com.tellenia.vtkinstaller.model.Response.DataInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesService
{
    public static void saveInfo(DataInfo _info, Context _context)
    {
        SharedPreferences preferences = _context.getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(_info);
        editor.putString("data", json);
        // apply() writes asynchronously, but later reads through the same preferences in this
        // process see the new value at once.
        editor.apply();
    }

    public static DataInfo getInfo(Context _context)
    {
        SharedPreferences preferences = _context.getSharedPreferences("info", Context.MODE_PRIVATE);
        String data = preferences.getString("data", "");
        Gson gson = new Gson();
        return gson.fromJson(data, DataInfo.class);
    }


    public static void saveParamGroup(ParamGroup _param, Context _context)
    {
        SharedPreferences preferences = _context.getSharedPreferences("info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();

        //--- Recuperando a lista de parâmetros atual
        List<ParamGroup> listParam = SharedPreferencesService.getParamGroupList(_context);
        boolean encontrou = false;
        for ( int i = 0; i < listParam.size(); i++ )
        {
            if (listParam.get(i).getId() == _param.getId())
            {
                listParam.set(i, _param);
                encontrou = true;
            }
        }
        if (!encontrou)
        {
            listParam.add(_param);
        }
        // The whole list is serialised again, not just the changed group.
        String json = gson.toJson(listParam);
        editor.putString("param_group", json);
        editor.apply();
    }

    public static List<ParamGroup> getParamGroupList(Context _context)
    {
        SharedPreferences preferences = _context.getSharedPreferences("info", Context.MODE_PRIVATE);
        List<ParamGroup> list = new ArrayList<ParamGroup>();
        // A null default marks "never saved", and in that case the method returns an empty
        // ArrayList.
        String ListaGrupoParametros = preferences.getString("param_group", null);
        if (ListaGrupoParametros != null)
        {
            Gson gson = new Gson();
            // The TypeToken keeps the generic List<ParamGroup> type, so Gson builds ParamGroup
            // elements and not generic maps.
            Type type = new TypeToken<List<ParamGroup>>(){}.getType();
            list = gson.fromJson(ListaGrupoParametros, type);
        }
        return list;
    }
}
