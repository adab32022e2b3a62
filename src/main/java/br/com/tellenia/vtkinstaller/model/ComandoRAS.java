package br.com.tellenia.vtkinstaller.model;

import br.com.tellenia.vtkinstaller.model.Response.CommandParam;

import java.util.List;

/**
 * Describes one command: a prefix, a suffix, a separator and a parameter list, plus the first
 * version from which it may be used.
 */
public class ComandoRAS {

    private String separador;

    private String description;     // Descricao do comando

    private String help;            // Help do comando

    private String command_text;    // Prefixo do Comando a ser executado

    private String sufixo;          // Sufixo do Comando a ser executado

    private boolean abreJanelaLog;  // Indica se deve abrir janela de log de progresso

    private int start_version;        // Versão do RAS a partir da qual o comando pode ser utilizado

    private  List<CommandParam> params; // Lista de parâmetros

    public String getSeparador() {
        return separador;
    }

    public void setSeparador(String sep) {
        separador= sep;
    }

    /**
     * Returns the description field; there is no separate name field.
     */
    public String getNomeComando() {
        return description;
    }

    public void setNomeComando(String nome) {
        description =nome;
    }

    public String getHelp() {
        return help;
    }
    public void setHelp(String hlp) {
        help= hlp;
    }

    public String getPrefixo() {
        return command_text ;
    }

    public void setPrefixo(String pref) {
        command_text = pref;
    }
    public String getSufixo() { return sufixo; }

    public void setSufixo(String sfx) {
        sufixo = sfx;
    }

    /**
     * Throws NullPointerException when params was never assigned, since nothing in this class
     * initialises it.
     */
    public int getQtdeParametros(){
        return params.size();
    }

    public boolean getAbreJanelaLog(){
            return abreJanelaLog;
    }

    public void setAbreJanelaLog(boolean abreJanelaLog){
        this.abreJanelaLog = abreJanelaLog;
    }

    public List<CommandParam> getParams() {return params;}

    public int getStart_version(){return start_version;}


}
