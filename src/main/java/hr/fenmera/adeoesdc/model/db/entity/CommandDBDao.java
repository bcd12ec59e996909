/*
 * Maps CommandDB objects to rows of COMMAND_DB and back for greenDAO's AbstractDao, which calls
 * bindValues to fill its insert and update statements and readEntity to build objects from query
 * cursors. Three places must agree on column positions: the Properties ordinals, the bind indexes
 * (ordinal plus one) and the cursor offsets (offset plus ordinal). Dates are stored as getTime()
 * milliseconds in INTEGER columns. The key is the caller's text id rather than a SQLite row id, so
 * insert leaves the id as it was set and an entity needs an id before it can be stored.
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
 * DAO for table "COMMAND_DB", in greenDAO's generated form. The key is the command id text.
 */
public class CommandDBDao extends AbstractDao<CommandDB, String> {

    public static final String TABLENAME = "COMMAND_DB";

    public static class Properties {
        /**
         * Ordinal 0 with true marks the primary key; query builders use these constants to name
         * columns, so a renamed column must change here and in createTable alike.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Payload = new Property(2, String.class, "payload", false, "PAYLOAD");
        public final static Property Uid = new Property(3, String.class, "uid", false, "UID");
        public final static Property Received = new Property(4, Date.class, "received", false, "RECEIVED");
        public final static Property ExecutionStatus = new Property(5, int.class, "executionStatus", false, "EXECUTION_STATUS");
    }

    public CommandDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists false, the CREATE statement fails when the table is already present.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COMMAND_DB\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"TYPE\" INTEGER NOT NULL ," +
                "\"PAYLOAD\" TEXT," +
                "\"UID\" TEXT," +
                "\"RECEIVED\" INTEGER," +
                "\"EXECUTION_STATUS\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CommandDB entity) {
        // The statement is reused across entities, so bindings are cleared first; a null field is
        // then left unbound and written as NULL instead of keeping the previous entity's value. A
        // null id hits the NOT NULL on ID, and the insert fails.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // TYPE and EXECUTION_STATUS are primitives and NOT NULL, so both are always bound, as 0
        // when never set.
        stmt.bindLong(2, entity.getType());
        String payload = entity.getPayload();
        if (payload != null) {
            stmt.bindString(3, payload);
        }
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }
        Date received = entity.getReceived();
        if (received != null) {
            stmt.bindLong(5, received.getTime());
        }
        stmt.bindLong(6, entity.getExecutionStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CommandDB entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns null for a NULL ID column; offset is where this entity's columns start in the
        // cursor row.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public CommandDB readEntity(Cursor cursor, int offset) {
        CommandDB entity = new CommandDB();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CommandDB entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setType(cursor.getInt(offset + 1));
        entity.setPayload(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // RECEIVED holds milliseconds: NULL gives a null Date, and any stored number becomes new
        // Date of that value.
        entity.setReceived(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setExecutionStatus(cursor.getInt(offset + 5));
    }

    @Override
    protected final String updateKeyAfterInsert(CommandDB entity, long rowId) {
        // The row id is ignored because the text id set before insert already is the key.
        return entity.getId();
    }

    @Override
    public String getKey(CommandDB entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CommandDB entity) {
        // AbstractDao.save() updates when this returns true and inserts otherwise.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets AbstractDao refresh an existing object in place through the three-argument
        // readEntity.
        return true;
    }
}
