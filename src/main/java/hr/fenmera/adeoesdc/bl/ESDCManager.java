/*
 * Listens on the EventBus once registerEventBus has been called. It turns notification events into
 * a single system notification and hands log events to LogService. When the APDU service is ready,
 * it posts a sticky notification event saying whether the secure element is present. The
 * constructor also handles a ready event posted before the manager existed.
 */
package hr.fenmera.adeoesdc.bl;

import android.app.Notification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import hr.fenmera.adeoesdc.AdeoESDCApplication;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.event.ApduServiceReadyEvent;
import hr.fenmera.adeoesdc.event.EventFireHelper;
import hr.fenmera.adeoesdc.event.LogEvent;
import hr.fenmera.adeoesdc.event.NotificationEvents;
import hr.fenmera.adeoesdc.event.NotificationType;
import hr.fenmera.adeoesdc.util.ConfigValueLoader;
import hr.fenmera.adeoesdc.util.Const;
import hr.fenmera.adeoesdc.util.EventBusUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ESDCManager {

    private final AdeoESDCApplication app;

    private final LogService logService;
    public static final String TAG = "ESDCManager";

    public ESDCManager(AdeoESDCApplication app, LogService logService) {
        this.app = app;
        this.logService = logService;

        // process sticky ApduServiceReadyEvent event if it was posted before this manager was created
        setInitialNotificationWhenSecureElementReady(EventBus.getDefault().removeStickyEvent(ApduServiceReadyEvent.class));
    }

    @Subscribe
    public void onEventNotificationReady(NotificationEvents.NotificationReadyEvent notificationReadyEvent) {
        // The resource name is built from the type's id, so an id of 3 looks up
        // "notification_text_3".
        String stringId = "notification_text_" + notificationReadyEvent.notificationType.getNotificationId();
        String text = ConfigValueLoader.getStringResourceValue(app, stringId);

        Notification notification =
                new NotificationCompat.Builder(app, Const.NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.application_icon)
                        .setContentTitle(app.getString(R.string.notification_title))
                        .setContentText(text)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT).build();

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(app);
        // Every notification uses the same Const.NOTIFICATION_ID, so a new one replaces the one on
        // screen instead of adding another.
        managerCompat.notify(Const.NOTIFICATION_ID, notification);
    }

    @Subscribe
    public void onEventLog(LogEvent logEvent) {
        this.logService.log(logEvent);
    }

    /**
     * Because delivery is sticky, registering after the post still delivers the last
     * ApduServiceReadyEvent, and ThreadMode.MAIN runs this handler on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventApduServiceReadyEvent(ApduServiceReadyEvent apduServiceReadyEvent) {
        setInitialNotificationWhenSecureElementReady(apduServiceReadyEvent);
    }

    private void setInitialNotificationWhenSecureElementReady(ApduServiceReadyEvent apduServiceReadyEvent) {
        // A null event, which removeStickyEvent returns when none was posted, or an absent secure
        // element both lead to SC_MISSING_OR_UNAVAILABLE.
        if(apduServiceReadyEvent != null && app.getSecureElementService().isSecureElementPresent()) {
            EventFireHelper.postStickyShowNotificationEvent(NotificationType.SC_INSERTED_NO_PIN);
        } else {
            EventFireHelper.postStickyShowNotificationEvent(NotificationType.SC_MISSING_OR_UNAVAILABLE);
        }
    }

    public void registerEventBus() {
        EventBusUtil.register(this);
    }
    public void unRegisterEventBus() {
        EventBusUtil.unregister(this);
    }


}
