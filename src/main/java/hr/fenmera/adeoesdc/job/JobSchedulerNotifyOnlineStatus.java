/*
 * Runs JobNotifyOnlineStatus on a dedicated single-thread scheduler, first one minute after
 * scheduling and then once every period set in an integer resource, read as minutes.
 */
package hr.fenmera.adeoesdc.job;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class JobSchedulerNotifyOnlineStatus {

    public static final String TAG = "JobSchedulerNotifyOnlineStatus";

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public void scheduleRecurringTask(AdeoESDCApplication app)
    {
        Runnable runnable = new Runnable() {
            public void run() {
                new JobNotifyOnlineStatus().doWork(app);
            }
        };

        // With a fixed rate on one thread, a run that overruns the period delays the next run
        // instead of overlapping it. An exception escaping a run cancels all later runs.
        scheduler.scheduleAtFixedRate(runnable, 1,
                app.getResources().getInteger(R.integer.job_notify_online_status_recurring_period_min),
                TimeUnit.MINUTES);
    }

}
