/*
 * Wraps a list of ComandoRAS with a version string; getCount returns the list size and throws if
 * the constructor received a null list.
 */
package br.com.tellenia.vtkinstaller.model;

import java.util.ArrayList;
import java.util.List;

// array de comandos RAS

public class ComandosRAS {
    private String mVersao;

    private List<ComandoRAS> mListaComandos = new ArrayList<>();

    public ComandosRAS(List<ComandoRAS> lista, String versao)
    {
        mListaComandos = lista;
        mVersao = versao;
    }

    public int getCount() {return mListaComandos.size();}

}
