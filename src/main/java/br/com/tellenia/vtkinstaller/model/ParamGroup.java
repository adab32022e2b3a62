/*
 * A named group of parameters persisted through greenDAO. The static saveGroup and getAll store
 * and list group rows, while saveParams and getParams link ParametroRAS rows to a group through
 * their groupId column. Each method fetches the DaoSession from the DaoHelper singleton for the
 * given Context.
 */
package br.com.tellenia.vtkinstaller.model;

import android.content.Context;

import br.com.tellenia.vtkinstaller.database.DaoHelper;

import java.util.List;

public class ParamGroup {

    private long id;

    private String name;

    public ParamGroup(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * New groups take the current time in milliseconds as their id. Two groups created in the same
     * millisecond therefore share an id, and saving both leaves one row, because insertOrReplace
     * replaces by _id.
     */
    public ParamGroup() {
        id = System.currentTimeMillis();
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void saveParams(List<ParametroRAS> params, Context context) {
        DaoHelper helper = DaoHelper.getInstance(context);
        DaoSession session = helper.getDaoSession();
        // Stamping every parameter with this group's id before the insert is what lets getParams
        // find them later; the whole batch is then written in one transaction.
        for (ParametroRAS p : params) {
            p.setGroupId(id);
        }
        session.getParametroRASDao().insertOrReplaceInTx(params);
    }

    public List<ParametroRAS> getParams(Context context) {
        DaoHelper helper = DaoHelper.getInstance(context);
        DaoSession session = helper.getDaoSession();
        // Returns only the rows whose group_id equals this group's id, or an empty list when none
        // match.
        return session.getParametroRASDao().queryBuilder().where(ParametroRASDao.Properties.GroupId.eq(id)).build().list();
    }

    public void setId(long id) {
        this.id = id;
    }

    public static void saveGroup(ParamGroup group, Context context){
        DaoHelper helper = DaoHelper.getInstance(context);
        DaoSession session = helper.getDaoSession();
        session.getParamGroupDao().insertOrReplace(group);
    }

    public static List<ParamGroup> getAll(Context context){
        DaoHelper helper = DaoHelper.getInstance(context);
        DaoSession session = helper.getDaoSession();
        return session.getParamGroupDao().loadAll();
    }
}
