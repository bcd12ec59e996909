/*
 * Stores invoice rows and answers the queries the audit flow needs: invoices by audit status and
 * environment, the newest invoice for a request id, and the latest signed or audited invoice. Most
 * queries order by Received, but the clean-up path orders by Id. deleteAuditedInvoicesExceptLast
 * uses getAuditedInvoicesLessThanId and delete to remove older audited rows while keeping one per
 * POS.
 */
package hr.fenmera.adeoesdc.model.db.repository;

import hr.fenmera.adeoesdc.model.db.entity.DaoSession;
import hr.fenmera.adeoesdc.model.db.entity.InvoiceDB;
import hr.fenmera.adeoesdc.model.db.entity.InvoiceDBDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.CloseableListIterator;
import org.greenrobot.greendao.query.LazyList;

public class InvoiceRepository {
    private final DaoSession mDaoSession;

    public InvoiceRepository(DaoSession daoSession) {
        mDaoSession = daoSession;
    }

    public InvoiceDB findByInvoiceId(Long id) {
        return mDaoSession.getInvoiceDBDao().queryBuilder()
                .where(InvoiceDBDao.Properties.Id.eq(id))
                .unique();
    }

    /**
     * Returns at most limit invoices that have both this status and this environment, oldest
     * received first.
     */
    public List<InvoiceDB> findByAuditStatus(int statusCode, String environmentId, int limit) {
        return mDaoSession.getInvoiceDBDao().queryBuilder()
                .where(InvoiceDBDao.Properties.AuditStatus.eq(statusCode))
                .where(InvoiceDBDao.Properties.EnvironmentId.eq(environmentId))
                .orderAsc(InvoiceDBDao.Properties.Received)
                .limit(limit)
                .list();
    }

    /**
     * Several invoices may share a request id, so ordering by Received descending and limiting to
     * one keeps unique() from throwing. It returns the newest match, or null if there is none.
     */
    public InvoiceDB findByRequestId(String requestId) {
        return mDaoSession.getInvoiceDBDao().queryBuilder()
                .where(InvoiceDBDao.Properties.RequestId.eq(requestId))
                .orderDesc(InvoiceDBDao.Properties.Received)
                .limit(1)
                .unique();
    }

    public InvoiceDB insert(InvoiceDB invoiceDB) {
        invoiceDB.setId(mDaoSession.getInvoiceDBDao().insert(invoiceDB));
        return invoiceDB;
    }

    public void update(InvoiceDB invoiceDB) {
        mDaoSession.getInvoiceDBDao().update(invoiceDB);
    }

    public void delete(InvoiceDB invoiceDB) {
        mDaoSession.getInvoiceDBDao().delete(invoiceDB);
    }

    public void updateSignature(Long invoiceId, String signature){
        InvoiceDB invoiceDB = findByInvoiceId(invoiceId);
        invoiceDB.setSignature(signature);
        mDaoSession.getInvoiceDBDao().update(invoiceDB);
    }

    /**
     * The invoice must exist, since a null lookup makes the setter throw before anything is
     * written.
     */
    public void setAuditStatusByInvoiceId(Long invoiceId, int statusCode) {
        InvoiceDB invoiceDB = this.findByInvoiceId(invoiceId);
        invoiceDB.setAuditStatus(statusCode);
        mDaoSession.getInvoiceDBDao().update(invoiceDB);
    }

    /**
     * Newest received invoice whose audit status is anything other than not-ready, or null when
     * there is none.
     */
    public InvoiceDB getLastSignedInvoice() {
        return mDaoSession.getInvoiceDBDao().queryBuilder()
                .where(InvoiceDBDao.Properties.AuditStatus.notEq(InvoiceDB.AUDIT_STATUS_INVOICE_NOT_READY))
                .orderDesc(InvoiceDBDao.Properties.Received)
                .limit(1)
                .unique();
    }

    /**
     * Gives the id of the newest fully audited invoice, or null instead of an exception when
     * nothing has been audited yet.
     */
    public Long getLastAuditedInvoiceId() {
        InvoiceDB invoiceDB = mDaoSession.getInvoiceDBDao().queryBuilder()
                .where(InvoiceDBDao.Properties.AuditStatus.eq(InvoiceDB.AUDIT_STATUS_PERFORMED))
                .orderDesc(InvoiceDBDao.Properties.Received)
                .limit(1)
                .unique();
        if (invoiceDB == null)
            return null;
        return invoiceDB.getId();
    }

    /**
     * The id bound is exclusive, so the invoice with that id is never included. listLazyUncached
     * loads each entity only when it is reached and caches none of them, and it keeps a cursor
     * open until it is closed.
     */
    public LazyList<InvoiceDB> getAuditedInvoicesLessThanId(long id) {
        return mDaoSession.getInvoiceDBDao().queryBuilder()
                .where(InvoiceDBDao.Properties.Id.lt(id))
                .where(InvoiceDBDao.Properties.AuditStatus.eq(InvoiceDB.AUDIT_STATUS_PERFORMED))
                .orderDesc(InvoiceDBDao.Properties.Id)
                .listLazyUncached();
    }

    /**
     * Because the list is ordered by Id descending, the first invoice met for each POS is that
     * POS's highest id below the bound. For example, audited ids 9 (POS A), 8 (POS B) and 7 (POS
     * A) below 10 keep 9 and 8 and delete 7. listIteratorAutoClose closes the cursor once
     * iteration ends.
     */
    public void deleteAuditedInvoicesExceptLast(long id) {
        LazyList<InvoiceDB> auditedInvoices = getAuditedInvoicesLessThanId(id);
        List<String> posIds = new ArrayList<>();
        CloseableListIterator<InvoiceDB> iterator = auditedInvoices.listIteratorAutoClose();
        InvoiceDB audited;
        // Newest first: keep the first invoice seen per POS, delete the older ones
        while (iterator.hasNext()) {
            audited = iterator.next();
            // posIds is a plain list, so each check scans it linearly, and rows with a null POS id
            // all fall into one group.
            if (!posIds.contains(audited.getPosId())) {
                posIds.add(audited.getPosId());
                continue;
            }
            this.delete(audited);
        }
    }
}
