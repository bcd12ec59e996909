/*
 * Selects invoices due for audit and delivers their audit packages either to a remote service or
 * as files in a storage directory, then has the secure element start an audit and sends or writes
 * the resulting proof-of-audit request. getInvoicesForAudit feeds both performRemoteAudit and
 * performLocalAudit, and startAudit feeds both performRemoteProofOfAudit and performLocalAudit.
 * The remote proof-of-audit is throttled by the last audit time and last invoice id held in
 * configuration, which it updates after each submission. Commands returned by the remote service
 * or read from a local commands file are stored and run through the command service.
 */
package hr.fenmera.adeoesdc.bl;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.reflect.TypeToken;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.AuditDataStatus;
import hr.fenmera.adeoesdc.model.AuditPackage;
import hr.fenmera.adeoesdc.model.Command;
import hr.fenmera.adeoesdc.model.CommandExecutionResult;
import hr.fenmera.adeoesdc.model.InvoiceResult;
import hr.fenmera.adeoesdc.model.ProofOfAuditRequest;
import hr.fenmera.adeoesdc.model.db.entity.InvoiceDB;
import hr.fenmera.adeoesdc.util.DBLogger;
import hr.fenmera.adeoesdc.util.DocumentFileUtil;
import hr.fenmera.adeoesdc.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AuditService {

    private final DBService mDBService;
    private final IExternalStorageDriver externalStorageDriver;
    private final SecureElementService mSecureElementService;
    private final TimeService mTimeService;
    private final StatusService mStatusService;
    private final RSService mRsService;
    private final CommandService mCommandService;
    private final ConfigurationService mConfigurationService;
    private final FiscalizationService mFiscalizationService;

    public AuditService(IExternalStorageDriver externalStorageDriver, DBService dbService, SecureElementService secureElementService, TimeService timeService, StatusService statusService, RSService rsService, CommandService commandService, ConfigurationService configurationService, FiscalizationService fiscalizationService) {
        this.externalStorageDriver = externalStorageDriver;
        this.mDBService = dbService;
        this.mSecureElementService = secureElementService;
        this.mTimeService = timeService;
        this.mStatusService = statusService;
        this.mRsService = rsService;
        this.mCommandService = commandService;
        this.mConfigurationService = configurationService;
        this.mFiscalizationService = fiscalizationService;
    }

    /**
     * Runs three queries, pending first, then error, then not-ready, each capped by
     * max_num_of_invoices_to_audit, so the combined list can hold up to three times that limit.
     */
    public List<InvoiceDB> getInvoicesForAudit() throws AdeoESDCException {

        String sellerTaxId = mSecureElementService.getEnvironmentID();

        List<InvoiceDB> invoices = mDBService.getInvoiceRepository().
                findByAuditStatus(InvoiceDB.AUDIT_STATUS_PENDING, sellerTaxId,
                        Global.getInteger(R.integer.max_num_of_invoices_to_audit));

        invoices.addAll(mDBService.getInvoiceRepository().findByAuditStatus(
                InvoiceDB.AUDIT_STATUS_ERROR, sellerTaxId, Global.getInteger(R.integer.max_num_of_invoices_to_audit)));

        // Add also signed INVOICE_NOT_READY invoices once at least 5 minutes have passed
        // since they were received.
        for(InvoiceDB invoice : mDBService.getInvoiceRepository().
                findByAuditStatus(InvoiceDB.AUDIT_STATUS_INVOICE_NOT_READY, sellerTaxId,
                        Global.getInteger(R.integer.max_num_of_invoices_to_audit))) {
            // Unsigned not-ready invoices are left out whatever their age.
            if(invoice.getSignature() != null) {

                // toMinutes truncates, so an invoice received 299 seconds ago counts as 4 minutes
                // and waits; at 300 seconds it counts as 5 and is added.
                long minutesSinceInvoiceReceived = TimeUnit.MILLISECONDS.toMinutes(
                        mTimeService.getCurrentDateTime().getTime() - invoice.getReceived().getTime());

                if(minutesSinceInvoiceReceived >= 5) {
                    invoices.add(invoice);
                }
            }
        }

        return invoices;
    }

    /**
     * Synchronized with the proof-of-audit methods, so remote audit and remote proof-of-audit
     * never run at once on the same instance; being offline throws before any invoice is read.
     */
    public synchronized void performRemoteAudit() throws AdeoESDCException {

        if (!(mStatusService.isInternetAvailable())) {
            throw new AdeoESDCException(AdeoESDCException.INTERNET_UNAVAILABLE);
        }

        List<InvoiceDB> invoices = getInvoicesForAudit();

        if (invoices.size() == 0) {
            return;
        }

        DBLogger.LogI("AuditService.PerformRemoteAudit.BEGIN",
                String.format("Invoices.size(): %d", invoices.size()));

        for (InvoiceDB entity : invoices) {

            // The stored package is parsed for every invoice, but pending ones are the only kind
            // that submit it as stored; the two branches below replace it.
            AuditPackage ap = Global.getGson().fromJson(entity.getAuditPackage(), AuditPackage.class);

            if (entity.getAuditStatus() == InvoiceDB.AUDIT_STATUS_INVOICE_NOT_READY) {

                ap = mFiscalizationService.completeFiscalizationOfExistingInvoice(entity);

            } else if (entity.getAuditStatus() == InvoiceDB.AUDIT_STATUS_ERROR) {
                ap = mFiscalizationService.recreateAuditPackage(entity);
            }

            AuditDataStatus auditDataStatus = mRsService.submitAuditPackage(ap);

            // Any status other than 4 marks this invoice as error and ends the loop, so later
            // invoices keep their status and wait for the next run, where this one is picked up
            // again by the error query with a rebuilt package.
            if (auditDataStatus.getStatus() != 4) {

                mDBService.getInvoiceRepository().setAuditStatusByInvoiceId(
                        entity.getId(),
                        InvoiceDB.AUDIT_STATUS_ERROR);
                break;
            }

            // Marked performed before any returned commands run, so an exception from command
            // execution leaves this invoice performed and stops the loop.
            mDBService.getInvoiceRepository().setAuditStatusByInvoiceId(
                    entity.getId(),
                    InvoiceDB.AUDIT_STATUS_PERFORMED);

            if (auditDataStatus.getCommands() != null &&
                    auditDataStatus.getCommands().size() > 0) {

                // Commands are stored and executed at once, inside the loop, before the next
                // invoice is submitted.
                mCommandService.insertCommands(auditDataStatus.getCommands());
                mCommandService.executePendingCommands();
            }
        }

        DBLogger.LogI("AuditService.PerformRemoteAudit.END", null);
    }

    public synchronized boolean performRemoteProofOfAudit() throws AdeoESDCException {
        // Non-forced, so all the time and invoice-id checks below apply.
        return performRemoteProofOfAudit(false);
    }

    /**
     * Returns true only after a proof-of-audit has been submitted and recorded; a forced call
     * skips the throttling checks but still needs a last audited invoice id.
     */
    public synchronized boolean performRemoteProofOfAudit(boolean forceProofOfAudit) throws AdeoESDCException {


        DBLogger.LogI("AuditService.PerformRemoteProofOfAudit.BEGIN", String.format("force: %s", forceProofOfAudit));

        if (!(mStatusService.isInternetAvailable())) {
            throw new AdeoESDCException(AdeoESDCException.INTERNET_UNAVAILABLE);
        }

        Date lastAudit = mConfigurationService.getLastAuditInitialized();
        long lastAuditedInvoiceId = mConfigurationService.getLastAuditInvoiceId();

        // Null means no invoice has been audited yet, and then nothing is submitted even when
        // forced.
        Long lastInvoiceId = mDBService.getInvoiceRepository().getLastAuditedInvoiceId();
        if(lastInvoiceId == null) {
            return false;
        }

        if (!forceProofOfAudit) {

            long hoursSinceLastAudit = TimeUnit.MILLISECONDS.toHours(
                    mTimeService.getCurrentDateTime().getTime() - lastAudit.getTime());
            // Below 0.15 at least 24 hours must have passed: e.g. 0.10 with the last audit 23
            // hours ago returns false, while 0.20 skips this check.
            if ((mSecureElementService.getAmountLimitPct() < 0.15) && hoursSinceLastAudit < 24) {
                return false;
            }

            long minutesSinceLastAudit = TimeUnit.MILLISECONDS.toMinutes(
                    mTimeService.getCurrentDateTime().getTime() - lastAudit.getTime());
            // The minimum gap from resources applies whatever the amount limit value is.
            if (minutesSinceLastAudit < Global.getResources().getInteger(R.integer.job_remote_proof_of_audit_period_between_recurrences_min)) {
                return false;
            }

            // The boxed Long is unboxed for this comparison; an unchanged id means nothing new was
            // audited since the last proof.
            if (lastInvoiceId == lastAuditedInvoiceId) {
                return false;
            }
        }

        ProofOfAuditRequest arp = startAudit();

        mRsService.submitProofOfAudit(arp);

        // Saved only after submission returns, so if submitProofOfAudit throws, the throttle state
        // is unchanged and the next call tries again.
        mConfigurationService.saveLastAuditInitialized(mTimeService.getCurrentDateTime());
        mConfigurationService.saveLastAuditInvoiceId(lastInvoiceId);

        DBLogger.LogI("AuditService.PerformRemoteProofOfAudit.END", String.format("force: %s", forceProofOfAudit));
        return true;
    }

    /**
     * The secure element returns the raw audit request, which is Base64-encoded for JSON;
     * amountStatus supplies the sum as first and the limit as second.
     */
    public ProofOfAuditRequest startAudit() throws AdeoESDCException {

        byte[] arpBytes = mSecureElementService.startAudit();
        Pair<Long, Long> sumLimit = mSecureElementService.amountStatus();

        ProofOfAuditRequest arp = new ProofOfAuditRequest();
        arp.setAuditRequestPayload(StringUtils.encodeBase64FromBinary(arpBytes));
        arp.setSum(sumLimit.first);
        arp.setLimit(sumLimit.second);

        return arp;
    }

    public boolean commandsFileExistsOnLocalStorage(Context context, Uri directory) throws AdeoESDCException {

        String uid = mSecureElementService.getUID();
        // The commands file is named after the secure element UID, e.g. "<uid>.commands".
        String commandsFileName = uid + ".commands";

        return DocumentFileUtil.fileExists(context, directory, commandsFileName);
    }

    /**
     * Returns false and runs nothing when the commands file is absent; otherwise parses it as a
     * JSON array of commands, stores and runs them, and writes the execution results as JSON to
     * "<uid>.results" in the same directory.
     */
    public boolean readAndExecuteCommandsFromLocalStorage(Context context, Uri directory) throws AdeoESDCException {

        String uid = mSecureElementService.getUID();
        String commandsFileName = uid + ".commands";

        if (!commandsFileExistsOnLocalStorage(context, directory)) {
            return false;
        }

        String commandsDataString = DocumentFileUtil.readFileAsString(context, directory, commandsFileName);

        List<Command> commands = Global.getGson().fromJson(commandsDataString, new TypeToken<ArrayList<Command>>(){}.getType());
        mCommandService.insertCommands(commands);
        List<CommandExecutionResult> results = mCommandService.executePendingCommands(false);

        DocumentFileUtil.createFile(
                context,
                directory,
                uid + ".results",
                Global.getGson().toJson(results));

        try {
            // Blocks the calling thread for five seconds after the results file is written; an
            // interrupt ends the pause early and is ignored.
            Thread.sleep(5000);
        } catch (InterruptedException e) {

        }

        return true;
    }

    /**
     * For each invoice, writes its audit package to "<signedBy>/<invoiceNumber>.json", then writes
     * the proof-of-audit request to "<uid>/<uid>.arp". As in the remote audit, pending invoices
     * keep their stored package, not-ready ones are completed first and error ones get a rebuilt
     * package. With no invoices, nothing is written, not even the .arp file.
     */
    public void performLocalAudit(Context context, Uri baseDirectory) throws AdeoESDCException {

        // With no invoices the method returns before reading the UID or starting an audit.
        List<InvoiceDB> invoices = getInvoicesForAudit();
        if (invoices.size() == 0) {
            return;
        }

        // Read once before the loop; it names the directory and file of the proof-of-audit request
        // written at the end.
        String uid = mSecureElementService.getUID();

        for (InvoiceDB entity : invoices) {

            if (entity.getAuditStatus() == InvoiceDB.AUDIT_STATUS_INVOICE_NOT_READY) {
                mFiscalizationService.completeFiscalizationOfExistingInvoice(entity);
            } else if (entity.getAuditStatus() == InvoiceDB.AUDIT_STATUS_ERROR) {
                mFiscalizationService.recreateAuditPackage(entity);
            }
            // Both store the invoice anew, so its row is read again.
            entity = mDBService.getInvoiceRepository().findByInvoiceId(entity.getId());

            // The signer and invoice number stored in the invoice result choose the directory and
            // file name for its package.
            InvoiceResult ir = Global.getGson().fromJson(entity.getResult(), InvoiceResult.class);

            DocumentFile directory = DocumentFileUtil.getOrCreateDir(context, baseDirectory, ir.getSignedBy());

            String fileName = ir.getInvoiceNumber() + ".json";
            DocumentFileUtil.createFile(context, directory.getUri(), fileName, entity.getAuditPackage());

            // Set per invoice once its file is written, so a failure partway through leaves
            // earlier invoices performed, later ones in their old status and no .arp file written.
            mDBService.getInvoiceRepository().setAuditStatusByInvoiceId(
                    entity.getId(),
                    InvoiceDB.AUDIT_STATUS_PERFORMED);
        }

        // Unlike the remote path, no throttle applies here and the last audit time and invoice id
        // in configuration are not updated.
        ProofOfAuditRequest arp = startAudit();

        DocumentFile directory = DocumentFileUtil.getOrCreateDir(context, baseDirectory, uid);

        String fileName = uid + ".arp";
        DocumentFileUtil.createFile(context, directory.getUri(), fileName, Global.getGson().toJson(arp));

        try {
            // Same five-second pause as after writing command results, with interrupts ignored.
            Thread.sleep(5000);
        } catch (InterruptedException e) {

        }
    }
}
