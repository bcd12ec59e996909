/*
 * Fronts invoice operations for the POS side. It delegates creation and lookup to
 * FiscalizationService and, after a successful creation, refreshes the amount-limit display and
 * runs remote audit steps. It logs the request and result JSON before and after the call.
 */
package hr.fenmera.adeoesdc.bl;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.model.InvoiceRequest;
import hr.fenmera.adeoesdc.model.InvoiceResult;
import hr.fenmera.adeoesdc.util.DBLogger;
import hr.fenmera.adeoesdc.util.LoggingUtil;

public class POSService {

    private static final String TAG = "POSService";
    private final FiscalizationService mFiscalizationService;
    private final SecureElementService mSecureElementService;
    private final AuditService mAuditService;

    public POSService(
            FiscalizationService fiscalizationService,
            SecureElementService secureElementService,
            AuditService auditService) {
        this.mFiscalizationService = fiscalizationService;
        this.mSecureElementService = secureElementService;
        this.mAuditService = auditService;
    }

    /**
     * Creates invoice
     *
     * @param request   invoice request
     * @param requestId request id
     * @param posId     pos id
     * @return invoice result
     * @throws AdeoESDCException is thrown in case of exception
     */
    public InvoiceResult createInvoice(InvoiceRequest request,
                                       String requestId,
                                       String posId) throws AdeoESDCException {
        DBLogger.LogI("POSService.CreateInvoice.BEGIN", Global.getGson().toJson(request));
        // If fiscalization throws, the exception reaches the caller before the UI refresh, the
        // audit steps or the END log run.
        InvoiceResult result = this.mFiscalizationService
                .createInvoice(request, requestId, posId);

        // Refresh ui
        this.mSecureElementService.refreshAmountLimitUI();
        // Audit failures are only logged, because the invoice is already signed and stored and the
        // caller should still get its result. Once getAmountLimitPct reaches 1 or more, proof of
        // audit is also requested.
        try {

            // Perform audit
            this.mAuditService.performRemoteAudit();

            // Check if limit reached
            if (this.mSecureElementService.getAmountLimitPct() >= 1)
                this.mAuditService.performRemoteProofOfAudit(true);

        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
        }
        DBLogger.LogI("POSService.CreateInvoice.END", Global.getGson().toJson(result));
        return result;
    }

    /**
     * Retrieves invoice
     *
     * @param requestId request id
     * @return invoice result
     */
    public InvoiceResult getInvoice(String requestId) {
        // FiscalizationService returns null when no row has this request id.
        return this.mFiscalizationService.getInvoice(requestId);
    }
}
