/*
 * Looks up a string resource by its name at run time; an unknown name gives identifier 0, and
 * getString then throws Resources.NotFoundException.
 */
package hr.fenmera.adeoesdc.util;

import android.content.Context;

public class ConfigValueLoader {

    private static final String TAG = "ConfigValueLoader";

    public static String getStringResourceValue(Context applicationContext, String key) {
        return applicationContext.getString(applicationContext.getResources().getIdentifier(key, "string", applicationContext.getPackageName()));
    }

}
