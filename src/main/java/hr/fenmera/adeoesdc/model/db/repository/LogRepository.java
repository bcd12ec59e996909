/*
 * Maintains the local log table by inserting entries, listing them for sync or display, counting
 * them and pruning them. The delete and count queries are built once in the constructor and
 * rebound with forCurrentThread on each use, because greenDAO query objects belong to the thread
 * that built them. markSynced clears SyncRequired, which makes rows eligible for
 * deleteAllowedAndSynced.
 */
package hr.fenmera.adeoesdc.model.db.repository;

import hr.fenmera.adeoesdc.model.db.entity.DaoSession;
import hr.fenmera.adeoesdc.model.db.entity.LogDB;
import hr.fenmera.adeoesdc.model.db.entity.LogDBDao;
import hr.fenmera.adeoesdc.util.DateTimeUtil;
import hr.fenmera.adeoesdc.util.LogLevel;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.CountQuery;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

public class LogRepository {
    private final DaoSession mDaoSession;
    /**
     * Matches rows whose SyncRequired is false and that are either ERROR logs older than a month
     * or have a level at or above INFO's level. The date bound captured here is fixed at
     * construction time.
     */
    private final DeleteQuery<LogDB> deleteQuery;
    private final CountQuery<LogDB> countQuery;


    public LogRepository(DaoSession daoSession) {
        mDaoSession = daoSession;
        QueryBuilder<LogDB> queryBuilder = daoSession.getLogDBDao().queryBuilder();
        deleteQuery = queryBuilder.where(
                LogDBDao.Properties.SyncRequired.eq(false))
                .whereOr(queryBuilder.and(
                        LogDBDao.Properties.LogLevel.eq(LogLevel.ERROR.getLevel()),
                        LogDBDao.Properties.Timestamp.lt(this.getMonthOldDate())
                ), LogDBDao.Properties.LogLevel.ge(LogLevel.INFO.getLevel()))
                .buildDelete();
        countQuery = mDaoSession.getLogDBDao().queryBuilder().buildCount();
    }

    public void insert(LogDB logDB) {
        mDaoSession.getLogDBDao().insert(logDB);
    }

    /**
     * Oldest timestamp first, up to limit rows. greenDAO applies the limit after ordering,
     * whatever its place in the builder chain.
     */
    public List<LogDB> findForSync(int limit) {
        return mDaoSession.getLogDBDao().queryBuilder()
                .where(LogDBDao.Properties.SyncRequired.eq(true)).limit(limit)
                .orderAsc(LogDBDao.Properties.Timestamp)
                .list();
    }

    public List<LogDB> findForList(int offset, int limit) {
        return mDaoSession.getLogDBDao().queryBuilder()
                .orderAsc(LogDBDao.Properties.Timestamp)
                .limit(limit).offset(offset)
                .list();
    }

    public List<LogDB> loadAll() {
        return mDaoSession.getLogDBDao().queryBuilder()
                .orderAsc(LogDBDao.Properties.Timestamp)
                .list();
    }

    /**
     * The long row count is narrowed to int.
     */
    public int count() {
        return (int) countQuery.forCurrentThread().count();
    }

    public void deleteAllowedAndSynced() {
        DeleteQuery<LogDB> deleteQueryForThread = deleteQuery.forCurrentThread();
        // Parameter 2 is the timestamp limit of the error-log condition
        deleteQueryForThread.setParameter(2, this.getMonthOldDate());
        deleteQueryForThread.executeDeleteWithoutDetachingEntities();
        // The bulk delete bypasses the session's identity scope, so the cache is cleared to keep
        // deleted entities from coming back on later loads.
        mDaoSession.clear();
    }

    public void markSynced(List<LogDB> logs) {
        for (LogDB log : logs) {
            log.setSyncRequired(false);
        }
        // All changed rows are written in a single transaction.
        mDaoSession.getLogDBDao().updateInTx(logs);
    }

    /**
     * Steps back one calendar month from DateTimeUtil's current time, and Calendar clamps the day
     * of month when the earlier month is shorter.
     */
    private Date getMonthOldDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(DateTimeUtil.getCurrentDateTime());
        cal.add(Calendar.MONTH, -1);
        return cal.getTime();
    }
}
