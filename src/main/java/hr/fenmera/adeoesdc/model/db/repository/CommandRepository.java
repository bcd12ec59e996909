/*
 * Reads and updates stored command rows through the session's command DAO. Lookups filter by id,
 * uid and execution status, and lists come back oldest received first.
 * setExecutionStatusByCommandId loads a row through findByCommandId, changes its status and writes
 * it back.
 */
package hr.fenmera.adeoesdc.model.db.repository;

import hr.fenmera.adeoesdc.model.db.entity.CommandDB;
import hr.fenmera.adeoesdc.model.db.entity.CommandDBDao;
import hr.fenmera.adeoesdc.model.db.entity.DaoSession;

import java.util.List;

public class CommandRepository {
    private final DaoSession mDaoSession;

    public CommandRepository(DaoSession daoSession) {
        mDaoSession = daoSession;
    }

    /**
     * Returns null when no row has this id, and greenDAO's unique() throws if more than one row
     * matches.
     */
    public CommandDB findByCommandId(String commandId) {
        return mDaoSession.getCommandDBDao().queryBuilder()
                .where(CommandDBDao.Properties.Id.eq(commandId))
                .unique();
    }

    /**
     * Both where clauses are ANDed, so only rows matching the uid and the status are returned,
     * ordered from oldest to newest by Received.
     */
    public List<CommandDB> findByUidAndExecutionStatus(String uid, int executionStatus) {
        return mDaoSession.getCommandDBDao().queryBuilder()
                .where(CommandDBDao.Properties.Uid.eq(uid))
                .where(CommandDBDao.Properties.ExecutionStatus.eq(executionStatus))
                .orderAsc(CommandDBDao.Properties.Received)
                .list();
    }

    public List<CommandDB> findByExecutionStatus(int executionStatus) {
        return mDaoSession.getCommandDBDao().queryBuilder()
                .where(CommandDBDao.Properties.ExecutionStatus.eq(executionStatus))
                .orderAsc(CommandDBDao.Properties.Received)
                .list();
    }

    public void insert(CommandDB commandDB) {
        mDaoSession.getCommandDBDao().insert(commandDB);
    }

    /**
     * The command must already exist: if findByCommandId returns null, the setter call throws
     * NullPointerException before any update is written.
     */
    public void setExecutionStatusByCommandId(String commandId, int executionStatus) {
        CommandDB commandDB = this.findByCommandId(commandId);
        commandDB.setExecutionStatus(executionStatus);
        mDaoSession.getCommandDBDao().update(commandDB);
    }
}
