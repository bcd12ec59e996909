/*
 * Maps LogDB to LOG_DB for greenDAO. bindValues fills insert and update statements column by
 * column, readEntity rebuilds objects from a cursor at a given offset, and updateKeyAfterInsert
 * stores the new row id on the object. The three agree on positions: a bind position is the
 * ordinal plus one, and a cursor column is offset plus the ordinal. SYNC_REQUIRED holds the
 * boolean as 1 or 0, and TIMESTAMP holds epoch milliseconds.
 */
package hr.fenmera.adeoesdc.model.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOG_DB", in greenDAO's generated form.
 */
public class LogDBDao extends AbstractDao<LogDB, Long> {

    public static final String TABLENAME = "LOG_DB";

    public static class Properties {
        /**
         * Query builders use these constants to name columns; the ordinal is the column's place in
         * the row.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IntegrationId = new Property(1, String.class, "integrationId", false, "INTEGRATION_ID");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Value = new Property(3, String.class, "value", false, "VALUE");
        public final static Property LogLevel = new Property(4, int.class, "logLevel", false, "LOG_LEVEL");
        public final static Property SyncRequired = new Property(5, boolean.class, "syncRequired", false, "SYNC_REQUIRED");
        public final static Property Timestamp = new Property(6, Date.class, "timestamp", false, "TIMESTAMP");
    }

    public LogDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOG_DB\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"INTEGRATION_ID\" TEXT," +
                "\"KEY\" TEXT," +
                "\"VALUE\" TEXT," +
                "\"LOG_LEVEL\" INTEGER NOT NULL ," +
                "\"SYNC_REQUIRED\" INTEGER NOT NULL ," +
                "\"TIMESTAMP\" INTEGER);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LogDB entity) {
        // Cleared because the statement is reused; null fields left unbound become NULL instead of
        // taking the previous entity's values.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Index i binds at i + 2: integrationId at 2, key at 3, value at 4, so this order must
        // follow the column order in createTable.
        String[] texts = {entity.getIntegrationId(), entity.getKey(), entity.getValue()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
        stmt.bindLong(5, entity.getLogLevel());
        // true is written as 1 and false as 0, so the NOT NULL column always gets a value.
        stmt.bindLong(6, entity.getSyncRequired() ? 1L : 0L);
        Date timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(7, timestamp.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LogDB entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public LogDB readEntity(Cursor cursor, int offset) {
        LogDB entity = new LogDB();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LogDB entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setIntegrationId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLogLevel(cursor.getInt(offset + 4));
        // Any nonzero value reads as true; a row holding 2 still counts as needing sync.
        entity.setSyncRequired(cursor.getShort(offset + 5) != 0);
        // NULL gives a null Date; otherwise the stored milliseconds become a Date again.
        entity.setTimestamp(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
    }

    @Override
    protected final Long updateKeyAfterInsert(LogDB entity, long rowId) {
        // For example, the first row of a new table gets 1, which becomes the object's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LogDB entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LogDB entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
