package hr.fenmera.adeoesdc.model.db;

import android.content.Context;

import hr.fenmera.adeoesdc.model.db.entity.DaoMaster;

/**
 * Opens the ESDC database, creating its tables on first use.
 */
public class EsdcOpenHelper extends DaoMaster.OpenHelper {

    public EsdcOpenHelper(Context context, String name) {
        super(context, name);
    }
}
