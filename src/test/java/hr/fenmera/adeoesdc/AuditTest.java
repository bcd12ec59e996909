/*
 * Exercises AuditService on a device brought to its READY stage by the ActivatedDevice rule. It
 * covers the online audit started from the home screen, the end of audit that a later
 * JobNotifyOnlineStatus run carries out, and proof of audit. Invoices come either through the POS
 * API via InvoiceTest.invoice or straight into the InvoiceRepository with chosen audit states. The
 * second way lets the selection rules of getInvoicesForAudit be checked against the order it
 * returns.
 */
package hr.fenmera.adeoesdc;

import static hr.fenmera.adeoesdc.ActivatedDevice.awaitOnMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hr.fenmera.adeoesdc.bl.AuditService;
import hr.fenmera.adeoesdc.job.JobNotifyOnlineStatus;
import hr.fenmera.adeoesdc.model.db.entity.InvoiceDB;
import hr.fenmera.adeoesdc.model.db.repository.InvoiceRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * Remote audit and proof of audit (also the home screen's online audit) against TaxCore's
 * stand-in, and the rules that select what is audited.
 */
@RunWith(RobolectricTestRunner.class)
public class AuditTest {

    @Rule
    public final ActivatedDevice device = new ActivatedDevice(ActivatedDevice.Stage.READY);

    @Test
    public void onlineAuditEndsWithTheInvoicesRemovedButTheLastPerPos() throws Exception {
        // A second apart: the last audited invoice is the one received last, to the second
        for (String requestId : new String[]{"A+1", "A+2", "B+1"}) {
            InvoiceTest.invoice(requestId, InvoiceTest.SALE);
            // The received time is compared to the second. Without the one-second pause, the three
            // invoices could share a timestamp and "received last" would not single one out.
            Thread.sleep(1000);
        }
        InvoiceRepository invoices = device.app.getDbService().getInvoiceRepository();
        // Each invoice's audit package went to TaxCore as the invoice was made
        assertEquals(InvoiceDB.AUDIT_STATUS_PERFORMED, invoices.findByRequestId("A+1").getAuditStatus());

        device.openMainScreen().findViewById(R.id.button_start_online_audit).performClick();
        String done = device.app.getString(R.string.msg_online_audit_success);
        awaitOnMainLooper(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        // B+1 was received last, so its id becomes the last audited invoice id.
        assertEquals((long) invoices.findByRequestId("B+1").getId(), device.app.getConfigurationService().getLastAuditInvoiceId());

        // TaxCore answers the proof with an end of audit, which the next notify-online runs
        new JobNotifyOnlineStatus().doWork(device.app);
        // After the end of audit, A+1 is deleted. A+2, the last of the "A" requests, and B+1, the
        // only "B" request, stay, and the secure element's first amount is back to 0.
        assertNull(invoices.findByRequestId("A+1"));
        assertNotNull(invoices.findByRequestId("A+2"));
        assertNotNull(invoices.findByRequestId("B+1"));
        assertEquals(0L, (long) device.app.getSecureElementService().amountStatus().first);
    }

    @Test
    public void onlineAuditEndsWithItsToastAfterTheScreenIsClosed() throws Exception {
        // The audit waits while the test holds the audit service, and the person leaves meanwhile
        synchronized (device.app.getAuditService()) {
            device.openMainScreen().findViewById(R.id.button_start_online_audit).performClick();
            device.closeMainScreen();
        }
        // Because the audit was blocked until after the screen closed, the toast reports that the
        // audit was not performed.
        String done = device.app.getString(R.string.msg_online_audit_not_performed);
        awaitOnMainLooper(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void auditTakesPendingThenFailedThenSignedUnfinishedInvoices() throws Exception {
        long now = System.currentTimeMillis();
        // Every row uses environment id "1.2" except the last. Only the first three rows must come
        // back, in the order pending, error, unfinished.
        Long pending = insert(InvoiceDB.AUDIT_STATUS_PENDING, "00", now, "1.2");
        Long failed = insert(InvoiceDB.AUDIT_STATUS_ERROR, "00", now, "1.2");
        // Not ready, but signed and received six minutes ago: old enough to be audited.
        Long unfinished = insert(InvoiceDB.AUDIT_STATUS_INVOICE_NOT_READY, "00", now - 6 * 60_000, "1.2");
        // Same state, but received one minute ago: too recent, so it is left out.
        insert(InvoiceDB.AUDIT_STATUS_INVOICE_NOT_READY, "00", now - 60_000, "1.2");
        // Old enough, but its signature is null, so it is left out.
        insert(InvoiceDB.AUDIT_STATUS_INVOICE_NOT_READY, null, now - 6 * 60_000, "1.2");
        // Already performed, so it is left out.
        insert(InvoiceDB.AUDIT_STATUS_PERFORMED, "00", now, "1.2");
        // Pending, but its environment id "9.9" differs from the others' "1.2", which keeps it
        // out.
        insert(InvoiceDB.AUDIT_STATUS_PENDING, "00", now, "9.9");

        List<Long> ids = new ArrayList<>();
        for (InvoiceDB invoice : device.app.getAuditService().getInvoicesForAudit()) {
            ids.add(invoice.getId());
        }
        assertEquals(List.of(pending, failed, unfinished), ids);
    }

    @Test
    public void proofOfAuditFollowsItsRules() throws Exception {
        AuditService audit = device.app.getAuditService();
        // With no invoice yet, even a forced proof of audit answers false.
        assertFalse(audit.performRemoteProofOfAudit(true));

        InvoiceTest.invoice(null, InvoiceTest.SALE);
        // The first proof after an invoice answers true.
        assertTrue(audit.performRemoteProofOfAudit());
        // Below 15% of the limit, once a day unless forced
        assertFalse(audit.performRemoteProofOfAudit());
        // Forcing gets past the once-a-day rule that made the previous call answer false.
        assertTrue(audit.performRemoteProofOfAudit(true));
    }

    /**
     * Builds an InvoiceDB with only audit status, signature, received time and environment id set,
     * inserts it through the repository, and answers the id it was given.
     */
    private Long insert(int auditStatus, String signature, long received, String environmentId) {
        InvoiceDB invoice = new InvoiceDB();
        invoice.setAuditStatus(auditStatus);
        invoice.setSignature(signature);
        invoice.setReceived(new Date(received));
        invoice.setEnvironmentId(environmentId);
        return device.app.getDbService().getInvoiceRepository().insert(invoice).getId();
    }
}
