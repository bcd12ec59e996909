/*
 * Holds one instance of each of the four job schedulers and starts all of them from scheduleJobs.
 * Two of them run on their own single-thread executors, and two hand periodic work to WorkManager.
 */
package hr.fenmera.adeoesdc.job;

import hr.fenmera.adeoesdc.AdeoESDCApplication;

public class JobManager {

    private final JobSchedulerNotifyOnlineStatus jobSchedulerNotifyOnlineStatus;
    private final JobSchedulerRemoteProofOfAudit jobSchedulerRemoteAudit;
    private final JobSchedulerSyncCloud jobSchedulerSyncCloud;
    private final JobSchedulerSyncTime jobSchedulerSyncTime;

    public JobManager() {
        jobSchedulerNotifyOnlineStatus = new JobSchedulerNotifyOnlineStatus();
        jobSchedulerRemoteAudit = new JobSchedulerRemoteProofOfAudit();
        jobSchedulerSyncCloud = new JobSchedulerSyncCloud();
        jobSchedulerSyncTime = new JobSchedulerSyncTime();
    }

    /**
     * Each call adds another recurring task to both executor-based schedulers. The WorkManager
     * jobs instead replace their earlier enqueued work, so calling this more than once duplicates
     * only the first two.
     */
    public void scheduleJobs(AdeoESDCApplication app) {

        jobSchedulerNotifyOnlineStatus.scheduleRecurringTask(app);
        jobSchedulerRemoteAudit.scheduleRecurringTask(app);
        jobSchedulerSyncCloud.scheduleRecurringTask(app);
        jobSchedulerSyncTime.scheduleRecurringTask(app);

    }
}
