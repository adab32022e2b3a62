package br.com.tellenia.vtkinstaller.model.Response;

import br.com.tellenia.vtkinstaller.model.ComandoRAS;
import br.com.tellenia.vtkinstaller.model.ParametroRAS;

import java.util.ArrayList;
import java.util.List;

/**
 * The "data" object of installer-devicemodel: the parameters and commands of the tracker model,
 * each with the first firmware version that has it.
 */
public class DataInfo {
    private List<ParametroRAS> params;
    private List<ComandoRAS> commands;

    /**
     * Keeps the items whose start version is at most the device's. For example, "800X_1.05.0"
     * gives 1050: a start version of 1000 is kept and 1100 is left out.
     */
    public ArrayList<ParametroRAS> getParams(String deviceVersion) {
        ArrayList<ParametroRAS> lista = new ArrayList<>();
        int versao = numeroVersao(deviceVersion);
        for (ParametroRAS parametro : params) {
            if (parametro.getStart_version() <= versao) {
                lista.add(parametro);
            }
        }
        return lista;
    }

    public List<ComandoRAS> getCommands(String deviceVersion) {
        List<ComandoRAS> lista = new ArrayList<>();
        int versao = numeroVersao(deviceVersion);
        for (ComandoRAS comando : commands) {
            if (comando.getStart_version() <= versao) {
                lista.add(comando);
            }
        }
        return lista;
    }

    /**
     * The version number is the digits after the model's "_", dots left out: "800X_1.05.0" is 1050.
     * A version with no digits there is 0.
     */
    private static int numeroVersao(String deviceVersion) {
        // With no "_", indexOf gives -1 and the whole string is used: "1.05" becomes 105.
        String digitos = deviceVersion.substring(deviceVersion.indexOf('_') + 1).replaceAll("\\D", "");
        // More digits than an int holds make parseInt throw NumberFormatException.
        return digitos.isEmpty() ? 0 : Integer.parseInt(digitos);
    }
}
