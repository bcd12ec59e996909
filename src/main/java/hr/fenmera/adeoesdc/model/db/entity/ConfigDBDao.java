/*
 * Stores ConfigDB settings in CONFIG_DB for greenDAO, with an auto-incremented _id as the row key
 * and KEY as the setting's number. bindValues fills statements in column order and readEntity
 * reads the same columns back from a cursor offset. After an insert, updateKeyAfterInsert writes
 * the new row id into the object so later updates and deletes find the row.
 */
package hr.fenmera.adeoesdc.model.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONFIG_DB", in greenDAO's generated form. Each key occurs once.
 */
public class ConfigDBDao extends AbstractDao<ConfigDB, Long> {

    public static final String TABLENAME = "CONFIG_DB";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, long.class, "key", false, "KEY");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
    }

    public ConfigDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because KEY is UNIQUE, inserting a second row with an existing key fails with a
        // constraint error; to change a setting, update the row that already holds it.
        db.execSQL("CREATE TABLE " + constraint + "\"CONFIG_DB\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"KEY\" INTEGER NOT NULL UNIQUE ," +
                "\"VALUE\" TEXT);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConfigDB entity) {
        // Cleared so that a null id or value leaves its position NULL instead of the previous
        // binding; a NULL _id lets SQLite assign the next row id.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The key is a primitive long and always bound, so a fresh ConfigDB is stored with key 0
        // unless one is set.
        stmt.bindLong(2, entity.getKey());
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConfigDB entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ConfigDB readEntity(Cursor cursor, int offset) {
        ConfigDB entity = new ConfigDB();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ConfigDB entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setKey(cursor.getLong(offset + 1));
        // VALUE may be NULL in the table and then reads back as a null string.
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(ConfigDB entity, long rowId) {
        // For example, the first insert into an empty table gets row id 1, which becomes both the
        // object's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ConfigDB entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ConfigDB entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
