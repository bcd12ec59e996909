package hr.fenmera.adeoesdc.bl.drivers;

import android.content.Context;
import android.os.Environment;

import hr.fenmera.adeoesdc.bl.IExternalStorageDriver;

import java.io.File;

public class SDCardStorageDriver implements IExternalStorageDriver {

    private final Context mContext;

    public SDCardStorageDriver(Context context) {
        mContext = context;
    }

    @Override
    public File getStorageRoot() {
        // getExternalCacheDirs can contain null entries for unavailable volumes. The first
        // removable directory wins.
        for (File f : mContext.getExternalCacheDirs()) {
            // We iterate through all external cache storage directories and select
            // the one that is removable, as that is where the SDCARD is residing.
            // If no such directory is found, null is returned.
            if (f != null && Environment.isExternalStorageRemovable(f)) {
                // "/storage/XXXX-XXXX/Android/data/pkg/cache" becomes "/storage/XXXX-XXXX", the
                // root of the volume.
                return new File(f.getPath().split("/Android")[0]);
            }
        }
        return null;
    }
}
