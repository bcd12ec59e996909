/*
 * Runs JobRemoteProofOfAudit on its own single thread, first one minute after scheduling and then
 * at the minute period set in an integer resource.
 */
package hr.fenmera.adeoesdc.job;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class JobSchedulerRemoteProofOfAudit {

    public static final String TAG = JobSchedulerRemoteProofOfAudit.class.getSimpleName();

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public void scheduleRecurringTask(AdeoESDCApplication app)
    {
        Runnable runnable = new Runnable() {
            public void run() {
                // A fresh job object per run carries no state between runs. Any exception other
                // than AdeoESDCException that escapes doWork stops the schedule, because
                // ScheduledExecutorService suppresses later executions.
                new JobRemoteProofOfAudit().doWork(app);
            }
        };

        scheduler.scheduleAtFixedRate(runnable, 1,
                app.getResources().getInteger(R.integer.job_remote_proof_of_audit_recurring_period_min),
                TimeUnit.MINUTES);
    }

}
