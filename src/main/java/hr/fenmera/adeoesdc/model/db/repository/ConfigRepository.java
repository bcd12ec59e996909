/*
 * Looks up configuration rows by a numeric key and inserts or updates them through the session's
 * config DAO.
 */
package hr.fenmera.adeoesdc.model.db.repository;

import hr.fenmera.adeoesdc.model.db.entity.ConfigDB;
import hr.fenmera.adeoesdc.model.db.entity.ConfigDBDao;
import hr.fenmera.adeoesdc.model.db.entity.DaoSession;

public class ConfigRepository {
    private final DaoSession mDaoSession;

    public ConfigRepository(DaoSession daoSession) {
        mDaoSession = daoSession;
    }

    public ConfigDB findByKey(long key) {
        return mDaoSession.getConfigDBDao().queryBuilder()
                .where(ConfigDBDao.Properties.Key.eq(key))
                .unique();
    }

    /**
     * Copies the row id returned by the DAO's insert back onto the entity, so the same object can
     * later be passed to update.
     */
    public ConfigDB insert(ConfigDB config) {
        config.setId(mDaoSession.getConfigDBDao().insert(config));
        return config;
    }

    public void update(ConfigDB config) {
        mDaoSession.getConfigDBDao().update(config);
    }
}
