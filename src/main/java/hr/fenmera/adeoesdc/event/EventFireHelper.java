/*
 * Static helpers that build each event type and post it on the default EventBus, so callers never
 * touch the bus directly. The postSticky methods keep the latest event of their type on the bus,
 * where getStickyEvent can read it later; HomeFragment does this for notifications and storage
 * use. The fire methods reach only subscribers registered at the moment of the post.
 */
package hr.fenmera.adeoesdc.event;

import android.hardware.usb.UsbDevice;

import hr.fenmera.adeoesdc.util.LogLevel;

import org.greenrobot.eventbus.EventBus;

public class EventFireHelper {

  public static void postStickyShowNotificationEvent(NotificationType notificationType) {
    EventBus.getDefault().postSticky(new NotificationEvents.NotificationReadyEvent(notificationType));
  }

  public static void fireLogEvent(String key, String value, LogLevel logLevel) {
    EventBus.getDefault().post(new LogEvent(key, value, logLevel));
  }

  public static void fireExternalStoragePermAndLocationReadyEvent(int extStorageAction) {
    EventBus.getDefault().post(new ExternalStoragePermAndLocationReadyEvent(extStorageAction));
  }

  public static void fireNewAppVersionExistsEvent(String newFileToInstallPath) {
    EventBus.getDefault().post(new NewAppVersionExistsEvent(newFileToInstallPath));
  }

  public static void fireUSBDeviceAttachedEvent(UsbDevice usbDevice) {
    EventBus.getDefault().post(new USBDeviceAttachedEvent(usbDevice));
  }

  public static void postStickyStorageConsumptionChangedEvent(long used, long max) {
    EventBus.getDefault().postSticky(new StorageConsumptionChangedEvent(used, max));
  }

  public static void postStickyApduServiceReadyEvent() {
    EventBus.getDefault().postSticky(new ApduServiceReadyEvent());
  }
}
