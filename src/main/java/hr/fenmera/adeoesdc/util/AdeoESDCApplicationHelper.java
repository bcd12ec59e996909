/*
 * Static setup steps for the application object: crash reporting through Firebase outside dev
 * builds, and the notification channel used by the foreground service.
 */
package hr.fenmera.adeoesdc.util;

import android.os.Build;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.FirebaseApp;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.R;

public class AdeoESDCApplicationHelper {

    public static void initFirebaseLogging(AdeoESDCApplication application) {
        // The is_dev boolean resource decides this; in dev builds neither Firebase nor the crash
        // handler is installed.
        if (!application.getResources().getBoolean(R.bool.is_dev)) {
            FirebaseApp.initializeApp(application);
            // The previous default handler is captured and handed to the new one, which calls it
            // after tagging the crash.
            Thread.setDefaultUncaughtExceptionHandler(new AdeoESDCUncaughtExceptionHandler(application.getUniqueDeviceId(), Thread.getDefaultUncaughtExceptionHandler()));
        }
    }

    public static void createNotificationChannel(AdeoESDCApplication application) {
        // Notification channels exist only from API 26 (Android O), so older versions skip channel
        // creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelCompat.Builder builder = new NotificationChannelCompat.Builder(Const.NOTIFICATION_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(application.getString(R.string.app_name));
            NotificationManagerCompat manager = NotificationManagerCompat.from(application);
            manager.createNotificationChannel(builder.build());
        }
    }

    public static void debugDetectNetwork() {
    }
}
