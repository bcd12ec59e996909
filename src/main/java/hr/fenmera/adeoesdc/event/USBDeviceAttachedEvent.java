/*
 * Wraps the UsbDevice given to fireUSBDeviceAttachedEvent for a non-sticky post; the field can be
 * reassigned.
 */
package hr.fenmera.adeoesdc.event;

import android.hardware.usb.UsbDevice;

public class USBDeviceAttachedEvent {

    public UsbDevice device;
    public USBDeviceAttachedEvent(UsbDevice usbDevice) {
        this.device=usbDevice;
    }
}
