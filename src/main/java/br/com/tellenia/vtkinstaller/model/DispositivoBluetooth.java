/*
 * Serializable holder for one paired Bluetooth device's endereco, hostName and senha strings;
 * DispositivosBluetooth creates these from preferences and writes them back by list index.
 */
package br.com.tellenia.vtkinstaller.model;

import java.io.Serializable;

// Dispositivo bluetooth que foi pareado

public class DispositivoBluetooth implements Serializable {

    private String endereco;
    private String hostName;
    private String senha;

    public String getEndereco(){
        return endereco;
    }

    public void setEndereco(String end){
        endereco = end;
    }

    public String getHostName(){
        return hostName;
    }

    public void setHostName(String host){
        hostName = host;
    }

    public String getSenha(){
        return senha;
    }

    public void setSenha(String s){
        senha = s;
    }

}
