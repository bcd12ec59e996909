package hr.fenmera.adeoesdc.model.db;

import android.content.Context;

import hr.fenmera.adeoesdc.bl.ConfigurationService;
import hr.fenmera.adeoesdc.model.db.entity.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the ESDC database, creating its tables on first use.
 */
public class EsdcOpenHelper extends DaoMaster.OpenHelper {

    public EsdcOpenHelper(Context context, String name) {
        super(context, name);
    }

    /**
     * A new database starts with an NTP clock offset of 0 until the first time sync saves one.
     */
    @Override
    public void onCreate(Database db) {
        super.onCreate(db);
        db.execSQL("INSERT INTO CONFIG_DB (KEY, VALUE) VALUES (?, ?)", new Object[]{ConfigurationService.NTP_CLOCK_OFFSET, "0"});
    }
}
