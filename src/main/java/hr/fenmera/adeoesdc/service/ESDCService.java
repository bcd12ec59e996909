/*
 * Runs the app's long-lived background work as a foreground service. onCreate posts the ongoing
 * notification, registers the ESDC manager on the event bus, opens the POS server and schedules
 * jobs through the JobManager. onDestroy undoes these steps in roughly reverse order. The service
 * cannot be bound and asks to be restarted when the system kills it, so all of its setup lives in
 * onCreate rather than onStartCommand.
 */
package hr.fenmera.adeoesdc.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.integration.pos.POSServer;
import hr.fenmera.adeoesdc.job.JobManager;
import hr.fenmera.adeoesdc.util.Const;
import hr.fenmera.adeoesdc.util.LoggingUtil;

import java.io.IOException;

public class ESDCService extends Service {

    private static final String TAG = ESDCService.class.getSimpleName();
    private final JobManager jobManager = new JobManager();
    /**
     * Stays null when the POSServer constructor throws, which is why onDestroy checks it before
     * stopping it.
     */
    private POSServer server;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after killing it; onCreate then
        // runs again and repeats the whole setup.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundService();

        getApp().getEsdcManager().registerEventBus();

        try {
            // An IOException here is only logged, so the service keeps running and jobs are still
            // scheduled without a POS server.
            server = new POSServer(getApp());
        } catch (IOException e) {
            LoggingUtil.e(TAG, e);
        }

        jobManager.scheduleJobs(getApp());
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
        }
        getApp().getEsdcManager().unRegisterEventBus();
        stopForegroundService();
        super.onDestroy();
    }

    private AdeoESDCApplication getApp() {
        return (AdeoESDCApplication) getApplicationContext();
    }

    private void startForegroundService() {
        Notification notification = new NotificationCompat.Builder(getApp(), Const.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.application_icon)
                .setContentTitle(getApp().getString(R.string.notification_title))
                .setContentText(getApp().getString(R.string.notification_text_initial))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT).build();
        startForeground(Const.NOTIFICATION_ID, notification);
        Toast.makeText(getApplicationContext(), "Foreground service started.", Toast.LENGTH_LONG).show();
    }

    private void stopForegroundService() {
        stopForeground(true);
    }
}
