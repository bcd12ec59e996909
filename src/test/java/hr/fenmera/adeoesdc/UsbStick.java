package hr.fenmera.adeoesdc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;

import java.io.File;

import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.StorageVolumeBuilder;

import standin.UsbStickDocumentsProvider;

/**
 * A USB stick on the device, for the tests and the start: a folder on disk as its removable
 * volume, served by the stand-in documents provider; it can be attached, and its root picked
 * where the app asks for a folder.
 */
final class UsbStick {

    static final String UUID = "1A2B-3C4D";
    static final String SERIAL_NUMBER = "STICK-0001";
    static final Uri ROOT = DocumentsContract.buildTreeDocumentUri(UsbStickDocumentsProvider.AUTHORITY, UUID + ":");

    final File folder;

    UsbStick(Application app, File folder) {
        this.folder = folder;
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder(UUID, folder, "USB", UserHandle.CURRENT, "mounted").setIsRemovable(true).setFsUuid(UUID).build());
        // The system's external storage app, whose documents provider serves the stick
        ProviderInfo info = new ProviderInfo();
        info.packageName = "com.android.externalstorage";
        info.name = UsbStickDocumentsProvider.class.getName();
        info.authority = UsbStickDocumentsProvider.AUTHORITY;
        info.exported = true;
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(info.packageName, info.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        ContentProviderController.of(new UsbStickDocumentsProvider(UUID, folder)).create(info);
    }

    /**
     * The system's USB-attached broadcast for the stick.
     */
    static void attach(Context context) {
        attach(context, SERIAL_NUMBER);
    }

    /**
     * The same for a stick with another serial number.
     */
    static void attach(Context context, String serialNumber) {
        IUsbSerialReader serial = new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return serialNumber;
            }
        };
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE,
                new android.hardware.usb.UsbDevice.Builder("/dev/bus/usb/001/002", 0x0781, 0x5567, 0, 0, 0, "Stand-in", "USB stick", "1.0",
                        new UsbConfiguration[0], serialNumber, false, false, false, false, false).build(serial)));
    }

    /**
     * The system's folder picker, which the activity started for a result: the person picks the
     * stick's root.
     */
    static void pick(Activity activity, Intent picker) {
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(ROOT));
    }
}
