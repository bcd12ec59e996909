/*
 * Runs a remote audit and then a remote proof of audit, telling the proof step whether the secure
 * element's amount limit has been reached.
 */
package hr.fenmera.adeoesdc.job;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.DBLogger;
import hr.fenmera.adeoesdc.util.LoggingUtil;

public class JobRemoteProofOfAudit {
    public static final String TAG = JobRemoteProofOfAudit.class.getSimpleName();

    public void doWork(AdeoESDCApplication app){

        DBLogger.LogI("JobRemoteProofOfAudit.BEGIN", null);

        try {
            // A missing audit service ends the run without logging.
            if(app.getAuditService() == null)
                return;

            app.getAuditService()
                    .performRemoteAudit();

            // The limit counts as reached at 1.0 or more: 0.95 gives false, while 1.0 or 1.2 gives
            // true.
            boolean isAmountLimitReached = app.getSecureElementService().getAmountLimitPct() >= 1.0;

            app.getAuditService()
                    .performRemoteProofOfAudit(isAmountLimitReached);
        }
        catch (AdeoESDCException ex) {
            LoggingUtil.e(TAG, ex);
        }
    }
}
