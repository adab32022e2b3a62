/*
 * Keeps an in-memory list of paired Bluetooth devices and copies it to and from a private
 * preferences file. carregaDispositivosRegistrados replaces the list with the stored entries. The
 * add and remove methods change only memory, so gravaDispositivosRegistrados must be called to
 * persist those changes. Each device's position in the list becomes its index in the stored keys.
 */
package br.com.tellenia.vtkinstaller.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.tellenia.vtkinstaller.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

// array de dispositivos BT

public class DispositivosBluetooth {
    private Context mContext;
    private List<DispositivoBluetooth> mListaDispositivos = new ArrayList<>();
    private SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;

    public DispositivosBluetooth(Context context)
    {

        mContext = context;
        sharedpreferences = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        limpaDispositivos();    // limpa a lista de dispositivos para evitar duplicacoes
    }

    public void carregaDispositivosRegistrados(){
        DispositivoBluetooth disp;
        mListaDispositivos.clear();
        // A missing count reads as 0, so a first run loads an empty list; missing indexed strings
        // come back empty rather than null.
        int qtde = sharedpreferences.getInt("qtdeDisp",0);

        for (int i=0; i<qtde; i++){
            disp= new DispositivoBluetooth();
            disp.setEndereco(sharedpreferences.getString("dispEndereco"+i, ""));
            disp.setHostName(sharedpreferences.getString("dispHostName"+i, ""));
            disp.setSenha(sharedpreferences.getString("dispSenha"+i, ""));
            Log.d(AppUtil.getTag(), "disp carregado ind=" + i+" end="+disp.getEndereco()+"  host="+disp.getHostName());
            mListaDispositivos.add(disp);
        }
    }

    public void gravaDispositivosRegistrados(){
        DispositivoBluetooth disp;
        SharedPreferences.Editor editor;
        int qtde = mListaDispositivos.size();

        editor = sharedpreferences.edit();
        // With two devices this writes qtdeDisp=2, then dispEndereco0, dispHostName0 and
        // dispSenha0, then the same keys with suffix 1. Indexed keys left from a longer earlier
        // list stay in the file, but loading reads only qtdeDisp of them.
        editor.putInt("qtdeDisp", qtde);

        for (int i=0; i<qtde; i++) {
            disp = mListaDispositivos.get(i);
            editor.putString("dispEndereco" + i, disp.getEndereco());
            editor.putString("dispHostName" + i, disp.getHostName());
            editor.putString("dispSenha" + i, disp.getSenha());
            Log.d(AppUtil.getTag(), "disp gravado ind=" + i+" end="+disp.getEndereco()+"  host="+disp.getHostName());
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        editor.apply();

    }

    /**
     * Linear search by exact, case-sensitive address; a stored null address makes equals throw.
     */
    public boolean existeDispBT(String end_procurado){
        String end;
        for (int i = 0; i < mListaDispositivos.size(); i++) {
            end = mListaDispositivos.get(i).getEndereco();
            if (end.equals(end_procurado))
                return true;
        }
        return false;
    }

    public void adicionaDispositivo(String nome, String end, String senha){
        DispositivoBluetooth disp;

        // The address acts as the unique key: adding an address already in the list is silently
        // ignored, keeping the first name and senha.
        if (!existeDispBT(end)) {
            disp = new DispositivoBluetooth();
            disp.setHostName(nome);
            disp.setEndereco(end);
            disp.setSenha(senha);
            mListaDispositivos.add(disp);
        }
    }

    public  DispositivoBluetooth getDispositivo(int i){
        return mListaDispositivos.get(i) ;
    }

    public void removeDispositivoPeloEndereco(String end) {
        // Only the first matching entry is removed; duplicates can still come in through loading,
        // which does not check addresses.
        for (int i = 0; i < mListaDispositivos.size(); i++) {
            if (mListaDispositivos.get(i).getEndereco().equals(end)){
                mListaDispositivos.remove(i);
                break;                                               // remove o primeiro que encontrar e sai do loop
            }
        }
    }

    public void limpaDispositivos(){
        mListaDispositivos.clear();
    }

    public int getCount() {return mListaDispositivos.size();}

}
