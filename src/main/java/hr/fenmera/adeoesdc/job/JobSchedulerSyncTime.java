/*
 * Registers JobSyncTime as unique periodic WorkManager work that repeats every period set in hours
 * by a resource and runs only while a network is connected.
 */
package hr.fenmera.adeoesdc.job;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.R;

import java.util.concurrent.TimeUnit;

public class JobSchedulerSyncTime {
    public static final String SYNC_TIME_WORK_NAME = "SYNC_TIME_WORK_NAME";
    public static final String SYNC_TIME_WORK_TAG = "SYNC_TIME_WORK_TAG";

    public void scheduleRecurringTask(AdeoESDCApplication app)
    {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // No initial delay is set, so the first run can start as soon as the constraint is met. A
        // resource value of 1 or more clears the fifteen-minute floor, while 0 would be raised to
        // it.
        PeriodicWorkRequest syncTimeTasks = new PeriodicWorkRequest.Builder(JobSyncTime.class,
                app.getResources().getInteger(R.integer.job_sync_time_recurring_period_hrs), TimeUnit.HOURS)
                .addTag(SYNC_TIME_WORK_TAG)
                .setConstraints(constraints)
                .build();

        WorkManager workManager = WorkManager.getInstance(app);
        // The unique name differs from the cloud job's, so REPLACE here affects only the time job.
        workManager.enqueueUniquePeriodicWork(SYNC_TIME_WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, syncTimeTasks);
    }
}
