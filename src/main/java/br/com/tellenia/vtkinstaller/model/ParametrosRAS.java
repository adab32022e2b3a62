/*
 * Holds a list of ParametroRAS and fills in the values read for a given id.
 */
package br.com.tellenia.vtkinstaller.model;

import java.util.ArrayList;

public class ParametrosRAS {
    private ArrayList<ParametroRAS> mListaParametros;

    public ParametrosRAS(ArrayList<ParametroRAS> listaParametros) {
        mListaParametros = new ArrayList<ParametroRAS>();

        // The field ends up holding the caller's list itself, not a copy, so edits made through
        // either are visible to both. A null argument makes getCount throw.
        mListaParametros = listaParametros;

    }

    public void setValorPeloId(int end, String val) {
        int indice;
        // Linear scan: only the first parameter whose sequence equals end is updated and marked
        // lido, and an unknown end changes nothing.
        for (indice = 0; indice < mListaParametros.size(); indice++) {
            if (mListaParametros.get(indice).getId() == end) {
                mListaParametros.get(indice).setValor(val);
                mListaParametros.get(indice).setLido(true);
                break;
            }
        }
    }

    public int getCount(){
        return mListaParametros.size();
    }

    public ArrayList<ParametroRAS> getListaParametros(){
        return mListaParametros;
    }
}
