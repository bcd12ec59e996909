/*
 * Maps InvoiceDB to INVOICE_DB for greenDAO. bindValues writes an entity's fields into a reused
 * statement at positions equal to the Properties ordinal plus one, readEntity reads the same
 * columns from a cursor starting at offset, and updateKeyAfterInsert copies the generated row id
 * back. Seven text fields are bound in a loop, so their order in the array must follow the column
 * order. Apart from _id, only AUDIT_STATUS is NOT NULL; a null text or date field is stored as
 * NULL.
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
 * DAO for table "INVOICE_DB", in greenDAO's generated form.
 */
public class InvoiceDBDao extends AbstractDao<InvoiceDB, Long> {

    public static final String TABLENAME = "INVOICE_DB";

    public static class Properties {
        /**
         * Each ordinal equals the cursor offset used in readEntity and is one less than the bind
         * position; for example, Signature at 7 is read from offset + 7 and bound at position 8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RequestId = new Property(1, String.class, "requestId", false, "REQUEST_ID");
        public final static Property PosId = new Property(2, String.class, "posId", false, "POS_ID");
        public final static Property EnvironmentId = new Property(3, String.class, "environmentId", false, "ENVIRONMENT_ID");
        public final static Property Request = new Property(4, String.class, "request", false, "REQUEST");
        public final static Property Result = new Property(5, String.class, "result", false, "RESULT");
        public final static Property AuditPackage = new Property(6, String.class, "auditPackage", false, "AUDIT_PACKAGE");
        public final static Property Signature = new Property(7, String.class, "signature", false, "SIGNATURE");
        public final static Property Received = new Property(8, Date.class, "received", false, "RECEIVED");
        public final static Property AuditStatus = new Property(9, int.class, "auditStatus", false, "AUDIT_STATUS");
    }

    public InvoiceDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"INVOICE_DB\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"REQUEST_ID\" TEXT," +
                "\"POS_ID\" TEXT," +
                "\"ENVIRONMENT_ID\" TEXT," +
                "\"REQUEST\" TEXT," +
                "\"RESULT\" TEXT," +
                "\"AUDIT_PACKAGE\" TEXT," +
                "\"SIGNATURE\" TEXT," +
                "\"RECEIVED\" INTEGER," +
                "\"AUDIT_STATUS\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InvoiceDB entity) {
        // Cleared first because the statement is reused; a skipped null field then binds NULL
        // rather than the last entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Array order fixes the bind position: index i goes to position i + 2, so requestId (0)
        // goes to 2 and signature (6) to 8. A new text column must go in here at its matching
        // place, and the literal positions after it must shift.
        String[] texts = {entity.getRequestId(), entity.getPosId(), entity.getEnvironmentId(), entity.getRequest(),
                entity.getResult(), entity.getAuditPackage(), entity.getSignature()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
        Date received = entity.getReceived();
        if (received != null) {
            // Milliseconds from getTime(); left NULL when received is unset.
            stmt.bindLong(9, received.getTime());
        }
        // Always bound, so a new entity is written with status 0.
        stmt.bindLong(10, entity.getAuditStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, InvoiceDB entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public InvoiceDB readEntity(Cursor cursor, int offset) {
        InvoiceDB entity = new InvoiceDB();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, InvoiceDB entity, int offset) {
        // Guarded by isNull so that a NULL id stays null instead of becoming 0 from getLong.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setRequestId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPosId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEnvironmentId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRequest(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setResult(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuditPackage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSignature(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReceived(cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)));
        // AUDIT_STATUS is NOT NULL, so it is read without an isNull check.
        entity.setAuditStatus(cursor.getInt(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(InvoiceDB entity, long rowId) {
        // Sets the id on the object so that a following update or delete targets the inserted row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(InvoiceDB entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(InvoiceDB entity) {
        // AbstractDao.save() updates when this is true and inserts otherwise.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
