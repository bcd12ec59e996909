/*
 * WorkManager worker that asks the time service to refresh its NTP clock offset.
 */
package hr.fenmera.adeoesdc.job;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.model.AdeoESDCException;
import hr.fenmera.adeoesdc.util.LoggingUtil;

public class JobSyncTime extends Worker {
    public static final String TAG = "JobSyncTime";

    public JobSyncTime(
            @NonNull Context appContext,
            @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public Result doWork() {
        try {
            AdeoESDCApplication app = (AdeoESDCApplication) getApplicationContext();
            // An AdeoESDCException is logged and reported as failure; other exceptions are not
            // caught here and propagate to WorkManager.
            app.getTimeService().updateNtpClockOffset();
        }
        catch (AdeoESDCException ex)
        {
            LoggingUtil.e(TAG, ex);
            return Result.failure();
        }
        return Result.success();
    }

}
