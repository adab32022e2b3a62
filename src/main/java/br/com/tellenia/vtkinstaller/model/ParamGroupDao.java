/*
 * greenDAO mapping between ParamGroup objects and the param_group table, keyed by the long id
 * stored in _id. Writes go through bindValues and reads go through readEntity and readKey. Both
 * use the column order fixed in Properties: ordinal n is cursor column offset+n and statement slot
 * n+1. ParamGroup's static and instance helpers reach this class through
 * DaoSession.getParamGroupDao.
 */
package br.com.tellenia.vtkinstaller.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "param_group".
*/
public class ParamGroupDao extends AbstractDao<ParamGroup, Long> {

    public static final String TABLENAME = "param_group";

    /**
     * Properties of entity ParamGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id maps to the _id column and is flagged as the primary key; Name maps to a column of
         * the same name.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
    }


    public ParamGroupDao(DaoConfig config) {
        super(config);
    }
    
    public ParamGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid alias, so a row's
        // rowid equals the id that ParamGroup supplies.
        db.execSQL("CREATE TABLE " + constraint + "\"param_group\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"name\" TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"param_group\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ParamGroup entity) {
        // Clearing first means that on a reused statement a null name leaves slot 2 as NULL
        // instead of carrying over the previous entity's name.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ParamGroup entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ParamGroup readEntity(Cursor cursor, int offset) {
        // offset lets this entity's columns start anywhere in a wider cursor; name is checked with
        // isNull first so a NULL column comes back as null.
        ParamGroup entity = new ParamGroup( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ParamGroup entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ParamGroup entity, long rowId) {
        // Because _id is the rowid alias, rowId here equals the id that was just bound, so the
        // entity keeps its value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ParamGroup entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ParamGroup entity) {
        // The long id can never be null, so this throws instead of answering; code handling these
        // entities must not rely on hasKey.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
