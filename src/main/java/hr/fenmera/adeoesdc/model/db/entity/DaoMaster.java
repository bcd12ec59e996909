/*
 * Builds the five-table schema and hands out sessions. The constructor registers each DAO class so
 * AbstractDaoMaster keeps a config for it, and newSession passes those configs to a DaoSession.
 * OpenHelper creates every table the first time the database file is opened under SCHEMA_VERSION.
 */
package hr.fenmera.adeoesdc.model.db.entity;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the ESDC schema, in greenDAO's generated form: knows every DAO and creates the tables.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed both to the master and to the open helper; when a stored database has a different
     * version, the helper takes its upgrade or downgrade path instead of onCreate.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        CommandDBDao.createTable(db, ifNotExists);
        ConfigDBDao.createTable(db, ifNotExists);
        InvoiceDBDao.createTable(db, ifNotExists);
        LogDBDao.createTable(db, ifNotExists);
        TaxRateGroupDBDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CommandDBDao.class);
        registerDaoClass(ConfigDBDao.class);
        registerDaoClass(InvoiceDBDao.class);
        registerDaoClass(LogDBDao.class);
        registerDaoClass(TaxRateGroupDBDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope: within one session, loading the same key returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the schema when the database file is new.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false here: a new file has no tables yet, and a leftover table would make creation
            // fail rather than be skipped.
            createAllTables(db, false);
        }
    }
}
