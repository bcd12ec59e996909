/*
 * Maps TaxRateGroupDB to TAX_RATE_GROUP_DB for greenDAO: the bind position is the Properties
 * ordinal plus one, and readEntity reads at offset plus the ordinal. Every column besides _id
 * allows NULL, and each field is null-checked both when bound and when read, so a null survives a
 * save and reload. updateKeyAfterInsert writes the generated row id back to the object.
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
 * DAO for table "TAX_RATE_GROUP_DB", in greenDAO's generated form.
 */
public class TaxRateGroupDBDao extends AbstractDao<TaxRateGroupDB, Long> {

    public static final String TABLENAME = "TAX_RATE_GROUP_DB";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, Integer.class, "groupId", false, "GROUP_ID");
        public final static Property ValidFrom = new Property(2, Date.class, "validFrom", false, "VALID_FROM");
        public final static Property TaxCategories = new Property(3, String.class, "taxCategories", false, "TAX_CATEGORIES");
    }

    public TaxRateGroupDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TAX_RATE_GROUP_DB\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"GROUP_ID\" INTEGER," +
                "\"VALID_FROM\" INTEGER," +
                "\"TAX_CATEGORIES\" TEXT);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TaxRateGroupDB entity) {
        // Cleared because greenDAO reuses the statement; a skipped field then binds NULL rather
        // than an older value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer groupId = entity.getGroupId();
        if (groupId != null) {
            // The Integer is unboxed and widened to long here; readEntity narrows it back with
            // getInt.
            stmt.bindLong(2, groupId);
        }
        Date validFrom = entity.getValidFrom();
        if (validFrom != null) {
            // For example, a validFrom whose getTime() is 1000 is stored as 1000 and reads back as
            // new Date(1000).
            stmt.bindLong(3, validFrom.getTime());
        }
        String taxCategories = entity.getTaxCategories();
        if (taxCategories != null) {
            stmt.bindString(4, taxCategories);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TaxRateGroupDB entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public TaxRateGroupDB readEntity(Cursor cursor, int offset) {
        TaxRateGroupDB entity = new TaxRateGroupDB();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TaxRateGroupDB entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // isNull keeps an unset group id null instead of 0.
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setValidFrom(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setTaxCategories(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(TaxRateGroupDB entity, long rowId) {
        // Sets the generated id so the object can be updated or deleted afterward.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TaxRateGroupDB entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TaxRateGroupDB entity) {
        // save() inserts when this is false and updates when it is true.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
