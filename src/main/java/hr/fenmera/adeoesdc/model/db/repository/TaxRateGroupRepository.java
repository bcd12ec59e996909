/*
 * Stores tax rate groups and picks the group in force at a given moment from their ValidFrom start
 * times.
 */
package hr.fenmera.adeoesdc.model.db.repository;

import hr.fenmera.adeoesdc.model.db.entity.DaoSession;
import hr.fenmera.adeoesdc.model.db.entity.TaxRateGroupDB;
import hr.fenmera.adeoesdc.model.db.entity.TaxRateGroupDBDao;

import java.util.Date;
import java.util.List;

public class TaxRateGroupRepository {
    private final DaoSession mDaoSession;

    public TaxRateGroupRepository(DaoSession daoSession) {
        mDaoSession = daoSession;
    }

    /**
     * Takes the latest ValidFrom that is not after issuedAt. With groups valid from T1 and a later
     * T2, a date between them gets the T1 group. Returns null when every group starts after the
     * date.
     */
    public TaxRateGroupDB findByDate(Date issuedAt) {
        return mDaoSession.getTaxRateGroupDBDao().queryBuilder()
                .where(TaxRateGroupDBDao.Properties.ValidFrom.le(issuedAt))
                .orderDesc(TaxRateGroupDBDao.Properties.ValidFrom)
                .limit(1)
                .unique();
    }

    public List<TaxRateGroupDB> loadAll() {
        return mDaoSession.getTaxRateGroupDBDao().queryBuilder()
                .orderAsc(TaxRateGroupDBDao.Properties.ValidFrom).list();
    }

    public TaxRateGroupDB insert(TaxRateGroupDB taxRateGroupDB) {
        taxRateGroupDB.setId(mDaoSession.getTaxRateGroupDBDao().insert(taxRateGroupDB));

        return taxRateGroupDB;
    }
}
