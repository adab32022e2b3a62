/*
 * greenDAO mapping between ParametroRAS objects and the param table, which has no primary key. The
 * key type is Void: readKey, getKey and updateKeyAfterInsert all yield null, and hasKey is false.
 * Rows are therefore reached through queries on Properties columns, as ParamGroup.getParams does
 * with GroupId. Both bindValues overloads write the same ten slots in the order listed in
 * Properties, and both readEntity forms read the same ten columns back. A change to any of these
 * four methods, or to createTable, must be repeated in the others.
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
 * DAO for table "param".
*/
public class ParametroRASDao extends AbstractDao<ParametroRAS, Void> {

    public static final String TABLENAME = "param";

    /**
     * Properties of entity ParametroRAS.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal is its cursor column past the offset; plus one, it is the
         * statement slot. The last argument is the SQL column name used in queries.
         */
        public final static Property Sequence = new Property(0, int.class, "sequence", false, "sequence");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Type = new Property(2, String.class, "type", false, "type");
        public final static Property Readonly = new Property(3, Boolean.class, "readonly", false, "readonly");
        public final static Property Help = new Property(4, String.class, "help", false, "help");
        public final static Property Lido = new Property(5, boolean.class, "lido", false, "lido");
        public final static Property MValor = new Property(6, String.class, "mValor", false, "mValor");
        public final static Property Start_version = new Property(7, int.class, "start_version", false, "start_version");
        /**
         * The field groupId is stored in column group_id and isChecked in IS_CHECKED, so queries
         * should go through these Property objects rather than the field names.
         */
        public final static Property GroupId = new Property(8, long.class, "groupId", false, "group_id");
        public final static Property IsChecked = new Property(9, boolean.class, "isChecked", false, "IS_CHECKED");
    }


    public ParametroRASDao(DaoConfig config) {
        super(config);
    }
    
    public ParametroRASDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns for primitive fields are NOT NULL and those for reference fields are nullable;
        // booleans are stored as INTEGER 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"param\" (" + //
                "\"sequence\" INTEGER NOT NULL ," + // 0: sequence
                "\"name\" TEXT," + // 1: name
                "\"type\" TEXT," + // 2: type
                "\"readonly\" INTEGER," + // 3: readonly
                "\"help\" TEXT," + // 4: help
                "\"lido\" INTEGER NOT NULL ," + // 5: lido
                "\"mValor\" TEXT," + // 6: mValor
                "\"start_version\" INTEGER NOT NULL ," + // 7: start_version
                "\"group_id\" INTEGER NOT NULL ," + // 8: groupId
                "\"IS_CHECKED\" INTEGER NOT NULL );"); // 9: isChecked
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"param\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ParametroRAS entity) {
        // Clearing the statement first means each null reference field below is skipped and stays
        // NULL, rather than keeping the previous row's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getSequence());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        Boolean readonly = entity.getReadonly();
        if (readonly != null) {
            // readonly TRUE binds 1 and FALSE binds 0. A null binds nothing, so the column stays
            // NULL and reads back as null.
            stmt.bindLong(4, readonly ? 1L: 0L);
        }
 
        String help = entity.getHelp();
        if (help != null) {
            stmt.bindString(5, help);
        }
        // getLido is synchronized on the entity, so this read waits for any setLido running on
        // another thread.
        stmt.bindLong(6, entity.getLido() ? 1L: 0L);
 
        String mValor = entity.getMValor();
        if (mValor != null) {
            stmt.bindString(7, mValor);
        }
        stmt.bindLong(8, entity.getStart_version());
        stmt.bindLong(9, entity.getGroupId());
        stmt.bindLong(10, entity.getIsChecked() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ParametroRAS entity) {
        // Same bindings as the DatabaseStatement overload above, for a plain SQLiteStatement; the
        // two must stay identical.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getSequence());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        Boolean readonly = entity.getReadonly();
        if (readonly != null) {
            stmt.bindLong(4, readonly ? 1L: 0L);
        }
 
        String help = entity.getHelp();
        if (help != null) {
            stmt.bindString(5, help);
        }
        stmt.bindLong(6, entity.getLido() ? 1L: 0L);
 
        String mValor = entity.getMValor();
        if (mValor != null) {
            stmt.bindString(7, mValor);
        }
        stmt.bindLong(8, entity.getStart_version());
        stmt.bindLong(9, entity.getGroupId());
        stmt.bindLong(10, entity.getIsChecked() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ParametroRAS readEntity(Cursor cursor, int offset) {
        ParametroRAS entity = new ParametroRAS( //
            cursor.getInt(offset + 0), // sequence
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // readonly
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // help
            cursor.getShort(offset + 5) != 0, // lido
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mValor
            cursor.getInt(offset + 7), // start_version
            cursor.getLong(offset + 8), // groupId
            cursor.getShort(offset + 9) != 0 // isChecked
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ParametroRAS entity, int offset) {
        // Overwrites every field of an existing object with the row at offset, using the same
        // conversions as the constructing form above.
        entity.setSequence(cursor.getInt(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReadonly(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setHelp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLido(cursor.getShort(offset + 5) != 0);
        entity.setMValor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStart_version(cursor.getInt(offset + 7));
        entity.setGroupId(cursor.getLong(offset + 8));
        entity.setIsChecked(cursor.getShort(offset + 9) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(ParametroRAS entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ParametroRAS entity) {
        // With no key column there is nothing to return; updateKeyAfterInsert likewise discards
        // the insert's rowId.
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ParametroRAS entity) {
        // Always false, since these entities carry no key.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
