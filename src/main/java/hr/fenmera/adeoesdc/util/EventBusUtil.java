package hr.fenmera.adeoesdc.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers subscribers on the default EventBus, the one EventFireHelper posts on. Registering an
 * already registered subscriber, or unregistering one that is not registered, does nothing.
 */
public class EventBusUtil {

    public static synchronized void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static synchronized void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
