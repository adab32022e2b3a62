package br.com.tellenia.vtkinstaller;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's static fields from one test to the next, while every test has a new
 * application: the process-wide singletons are cleared so that each test starts as a new process.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void novoProcesso() throws Exception {
        limpa("br.com.tellenia.vtkinstaller.util.WebServiceVelotrack", "instance", null);
        limpa("br.com.tellenia.vtkinstaller.database.DaoHelper", "daoInstance", null);
        limpa("br.com.tellenia.vtkinstaller.view_main.ActivityMain", "threadGravacaoIniciada", false);
    }

    private static void limpa(String classe, String campo, Object valor) throws Exception {
        Field field = Class.forName(classe).getDeclaredField(campo);
        field.setAccessible(true);
        field.set(null, valor);
    }
}
