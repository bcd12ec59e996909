/*
 * getStorageRoot returns null, so callers get no storage root from this driver.
 */
package hr.fenmera.adeoesdc.bl.drivers;

import hr.fenmera.adeoesdc.bl.IExternalStorageDriver;

import java.io.File;

public class USBStorageDriver implements IExternalStorageDriver {

	@Override
	public File getStorageRoot() {
		return null;
	}

}
