/*
 * Builds a fixed list of PortaRAS ports from a version string and lets read values be stored
 * against each port address. The constructor fills the list through adicionaPorta only when the
 * version starts with "800X_1."; any other version leaves it empty, so getCount returns 0. Each
 * port begins with an empty value and lido false until setValorPeloId finds its address. getPorta
 * indexes by list position, while setValorPeloId searches by address.
 */
package br.com.tellenia.vtkinstaller.model;

import android.util.Log;

import br.com.tellenia.vtkinstaller.util.AppUtil;
import br.com.tellenia.vtkinstaller.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class PortasRAS {
    private List<PortaRAS> mListaPortas;

    public PortasRAS(String versao) {

        mListaPortas = new ArrayList<PortaRAS>();
        Log.d(AppUtil.getTag(), "criando parametros Versao = " + versao);

        // A null versao throws NullPointerException here, before any port is added.
        if (versao.startsWith("800X_1.")) {
            // Entrada
            adicionaPorta("Porta Digital Entrada 1 - Ignicao", Constants.PORTA_DIGITAL_ENTRADA, 0, "Porta digital de entrada 1 - Propria para conexao da ignicao");
            adicionaPorta("Porta Digital Entrada 2 - Digital", Constants.PORTA_DIGITAL_ENTRADA, 1, "Porta digital de entrada 2");
            adicionaPorta("Porta Analog. Entrada 3 - Digital", Constants.PORTA_ANALOGICA_ENTRADA, 2, "Porta anal\u00f3gica de entrada 3");
            adicionaPorta("Porta Digital Entrada 4 - RPM", Constants.PORTA_DIGITAL_ENTRADA, 3, "Porta digital de entrada 4");
            adicionaPorta("Porta Digital Entrada 5 - Odometro", Constants.PORTA_DIGITAL_ENTRADA, 4, "Porta digital de entrada 5 - Propria para conexao do RPM");
            adicionaPorta("Porta Analog. Entrada 6 - Analogica", Constants.PORTA_ANALOGICA_ENTRADA, 5, "Porta digital de entrada 6 - Propria para conexao do Odometro");
            adicionaPorta("Porta Digital Entrada 7 - Digital", Constants.PORTA_ANALOGICA_ENTRADA, 6, "Porta Anal\u00f3gica de entrada 7");
            adicionaPorta("Porta Digital Entrada 8 - Digital", Constants.PORTA_ANALOGICA_ENTRADA, 7, "Porta Anal\u00f3gica de entrada 8");

            // Saida
            adicionaPorta("Porta Digital Saida 1 - Bloqueio", Constants.PORTA_DIGITAL_SAIDA, 8, "Porta digital de saida 1 - Propria para ligacao do bloqueio");
            adicionaPorta("Porta Digital Saida 2 - Digital", Constants.PORTA_DIGITAL_SAIDA, 9, "Porta digital de saida 2");
            adicionaPorta("Porta Digital Saida 3 - Digital", Constants.PORTA_DIGITAL_SAIDA, 10, "Porta digital de saida 3");
            adicionaPorta("Porta Digital Saida 4 - Digital", Constants.PORTA_DIGITAL_SAIDA, 11, "Porta digital de saida 4");
            // Address 14 is added before 12 and 13, so from here on list position no longer equals
            // address. getPorta(12) returns address 14, getPorta(13) returns address 12 and
            // getPorta(14) returns address 13.
            adicionaPorta("Porta Digital Saida 5 - LED Status", Constants.PORTA_DIGITAL_SAIDA, 14, "Porta digital - Led de Status");
            adicionaPorta("Porta Analog. Entrada - BAT.VEI.", Constants.PORTA_ANALOGICA_ENTRADA, 12, "Porta Analogica Entrada Interna 1");
            adicionaPorta("Porta Analog. Entrada - BAT.BKP.", Constants.PORTA_ANALOGICA_ENTRADA, 13, "Porta Analogica Entrada Interna 2");

        }


    }

    public void setValorPeloId(int end, String val) {
        int indice;
        // Stops at the first port whose address equals end; ports with no match keep an empty
        // value and lido false.
        for (indice = 0; indice < mListaPortas.size(); indice++) {
            if (mListaPortas.get(indice).getId() == end) {
                mListaPortas.get(indice).setValor(val);
                mListaPortas.get(indice).setLido(true);
                break;
            }
        }
    }

    /**
     * Public, so callers can append more ports after construction. Duplicate addresses are
     * allowed, and setValorPeloId then updates only the earlier one.
     */
    public void adicionaPorta(String descricao, int tipo, int end, String help)  {
        Log.d(AppUtil.getTag(), "Adicionou parm=" + descricao + " end=" + end + " tipo=" + tipo);

        PortaRAS param = new PortaRAS();
        param.setId(end);
        param.setDescricao(descricao);
        param.setTipo(tipo);
        param.setHelp(help);
        param.setValor("");
        param.setLido(false);
        mListaPortas.add(param);
        // Reads the just-added element back from the end of the list for this log line.
        Log.d(AppUtil.getTag(), "Adicionouxxx parm=" + mListaPortas.get(mListaPortas.size()-1).getDescricao() +
                " end=" + end +
                " tipo=" + tipo +
                " val=" + mListaPortas.get(mListaPortas.size() - 1).getValor());

    }

    public int getCount() {
        return mListaPortas.size();
    }

    /**
     * position is the order of insertion, not the port address; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public PortaRAS getPorta(int position) {
        return mListaPortas.get(position);
    }
}
