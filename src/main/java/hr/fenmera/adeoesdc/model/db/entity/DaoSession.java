/*
 * Holds one DAO per entity type, each on its own copy of the master's config, so the identity
 * caches belong to this session. The constructor clones the configs, builds the DAOs with this
 * session as owner, then registers each DAO under its entity class so the session's generic entity
 * methods find the right DAO.
 */
package hr.fenmera.adeoesdc.model.db.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session over the ESDC schema, in greenDAO's generated form: one DAO per entity.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * The same configs the DAOs use, kept so that clear() can reach every identity scope.
     */
    private final DaoConfig[] daoConfigs;

    private final CommandDBDao commandDBDao;
    private final ConfigDBDao configDBDao;
    private final InvoiceDBDao invoiceDBDao;
    private final LogDBDao logDBDao;
    private final TaxRateGroupDBDao taxRateGroupDBDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        DaoConfig commandConfig = config(daoConfigMap, CommandDBDao.class, type);
        DaoConfig configConfig = config(daoConfigMap, ConfigDBDao.class, type);
        DaoConfig invoiceConfig = config(daoConfigMap, InvoiceDBDao.class, type);
        DaoConfig logConfig = config(daoConfigMap, LogDBDao.class, type);
        DaoConfig taxRateGroupConfig = config(daoConfigMap, TaxRateGroupDBDao.class, type);
        daoConfigs = new DaoConfig[]{commandConfig, configConfig, invoiceConfig, logConfig, taxRateGroupConfig};

        commandDBDao = new CommandDBDao(commandConfig, this);
        configDBDao = new ConfigDBDao(configConfig, this);
        invoiceDBDao = new InvoiceDBDao(invoiceConfig, this);
        logDBDao = new LogDBDao(logConfig, this);
        taxRateGroupDBDao = new TaxRateGroupDBDao(taxRateGroupConfig, this);

        // Maps each entity class to its DAO; without this mapping, an insert or load through the
        // session for that class finds no DAO.
        registerDao(CommandDB.class, commandDBDao);
        registerDao(ConfigDB.class, configDBDao);
        registerDao(InvoiceDB.class, invoiceDBDao);
        registerDao(LogDB.class, logDBDao);
        registerDao(TaxRateGroupDB.class, taxRateGroupDBDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning leaves the master's config untouched, so sessions with different identity scope
        // types share no cache. If the DAO class was never registered with the master, get returns
        // null and this line throws.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        // For example, IdentityScopeType.None gives a config with no cache, so each read builds a
        // new object.
        config.initIdentityScope(type);
        return config;
    }

    /**
     * Empties the identity scopes, so entities are read from the database again.
     */
    public void clear() {
        for (DaoConfig config : daoConfigs) {
            config.clearIdentityScope();
        }
    }

    public CommandDBDao getCommandDBDao() {
        return commandDBDao;
    }

    public ConfigDBDao getConfigDBDao() {
        return configDBDao;
    }

    public InvoiceDBDao getInvoiceDBDao() {
        return invoiceDBDao;
    }

    public LogDBDao getLogDBDao() {
        return logDBDao;
    }

    public TaxRateGroupDBDao getTaxRateGroupDBDao() {
        return taxRateGroupDBDao;
    }
}
