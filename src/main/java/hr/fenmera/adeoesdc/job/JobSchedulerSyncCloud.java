/*
 * Registers JobSyncCloud with WorkManager as unique periodic work. It needs a network connection,
 * repeats at the minute period from resources and first waits ten seconds.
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

public class JobSchedulerSyncCloud {
    public static final String SYNC_CLOUD_WORK_NAME = "SYNC_CLOUD_WORK_NAME";
    public static final String SYNC_CLOUD_WORK_TAG = "SYNC_CLOUD_WORK_TAG";

    public void scheduleRecurringTask(AdeoESDCApplication app)
    {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // WorkManager raises any period below its fifteen-minute minimum up to that minimum, so a
        // resource value of 5 still yields runs about every 15 minutes.
        PeriodicWorkRequest syncCloudTasks = new PeriodicWorkRequest.Builder(JobSyncCloud.class,
                app.getResources().getInteger(R.integer.job_sync_cloud_recurring_period_min), TimeUnit.MINUTES)
                .addTag(SYNC_CLOUD_WORK_TAG)
                .setConstraints(constraints)
                .setInitialDelay(10, TimeUnit.SECONDS)
                .build();

        WorkManager workManager = WorkManager.getInstance(app);
        // REPLACE cancels work already enqueued under this name and starts the new request, so
        // rescheduling resets the timing rather than adding a second copy.
        workManager.enqueueUniquePeriodicWork(SYNC_CLOUD_WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, syncCloudTasks);
    }
}
