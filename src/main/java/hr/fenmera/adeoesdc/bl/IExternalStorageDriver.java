package hr.fenmera.adeoesdc.bl;

import java.io.File;

/**
 * Defines methods required for external storage interface
 */

public interface IExternalStorageDriver {

    /**
     * Retrieves root path of external storage
     *
     * @return root path
     */
    File getStorageRoot();

}
