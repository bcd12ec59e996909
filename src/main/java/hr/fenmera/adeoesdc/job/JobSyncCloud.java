/*
 * WorkManager worker that marks the device online with the cloud service, uploads logs, clears
 * those already synced and then runs the auto-update check. Each step sits in its own try block,
 * so a failure is logged and the next step still runs.
 */
package hr.fenmera.adeoesdc.job;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.event.EventFireHelper;
import hr.fenmera.adeoesdc.util.LoggingUtil;

public class JobSyncCloud extends Worker {
    public static final String TAG = JobSyncCloud.class.getSimpleName();

    public JobSyncCloud(
            @NonNull Context appContext,
            @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    public Result doWork() {

        // The cast relies on the application context being an AdeoESDCApplication; otherwise a
        // ClassCastException escapes doWork.
        AdeoESDCApplication app = (AdeoESDCApplication)getApplicationContext();

        try
        {
            app.getCloudService().notifyEsdcOnline();
        }
        catch (Exception ex)
        {
            LoggingUtil.e(TAG, ex);
        }

        try
        {
            app.getCloudService().syncLogs();
        }
        catch (Exception ex)
        {
            LoggingUtil.e(TAG, ex);
        }

        try
        {
            // Clearing runs after the upload attempt in the same pass, even if that attempt threw.
            app.getCloudService().clearSyncedLogs();
        }
        catch (Exception ex)
        {
            LoggingUtil.e(TAG, ex);
        }

        try
        {
            Pair<Boolean, String> result = AppUpdateHelper.doAutoUpdateJob(app);
            // The first element is checked for null before unboxing, and on success the event
            // carries the verified file path.
            if(result.first != null && result.first)
                EventFireHelper.fireNewAppVersionExistsEvent(result.second);
        }
        catch (Exception ex)
        {
            LoggingUtil.e(TAG, ex);
        }

        // Always reports success, so WorkManager applies no retry backoff and simply waits for the
        // next period.
        return Result.success();
    }
}
