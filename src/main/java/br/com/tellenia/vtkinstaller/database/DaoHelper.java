package br.com.tellenia.vtkinstaller.database;

import android.content.Context;

import br.com.tellenia.vtkinstaller.model.DaoMaster;
import br.com.tellenia.vtkinstaller.model.DaoSession;

import org.greenrobot.greendao.database.Database;

public class DaoHelper {
    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully constructed
     * instance, not a partly initialised one.
     */
    private static volatile DaoHelper daoInstance = null;

    private DaoSession daoSession;


    /**
     * Construtor privado para garantir o singleton
     *
     * @param context Contexto da aplicação
     */
    private DaoHelper(Context context) {

        // verifique se a instância já foi criada com a verificação de instância. Se isso acontecer, lance uma exceção
        if (daoInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }

        // The database file name is fixed, so every DaoHelper in the process opens the same
        // "vtk.db".
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context, "vtk.db");
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();

    }


    /**
     * Método para obtenção sincronizada da instância
     *
     * @param context Contexto da aplicação
     */
    public static DaoHelper getInstance(Context context) {
        if (daoInstance == null) { // verificacao single-check
            synchronized (DaoHelper.class) {
                if (daoInstance == null) { //verificacao double-check
                    // Only the first caller's context is used; later calls ignore their context
                    // argument.
                    daoInstance = new DaoHelper(context);
                }
            }
        }

        return daoInstance;
    }

    /**
     * Método de obtenção da sessão
     * @return DaoSession
     */
    public DaoSession getDaoSession() {
        return this.daoSession;
    }



}
