/*
 * Static helpers around the Android context, build and storage. Several methods share one private
 * preferences file named by Const.SHARED_PREFERENCES_FILE_NAME. The install id, the database
 * passphrase and the activation flag are each created or read there by synchronized methods, so
 * concurrent callers see a single value. Other helpers check the API level, match known terminal
 * models by Build.BRAND and Build.MODEL, dismiss dialogs without crashing on a closing activity,
 * and list removable storage volumes.
 */
package hr.fenmera.adeoesdc.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.RequiresApi;

import hr.fenmera.adeoesdc.BuildConfig;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AndroidUtil {

    public static final String TAG = AndroidUtil.class.getSimpleName();

    /**
     * Returns app version code.
     */
    public static Integer getAppVersion() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * Checks if specified file exists.
     *
     * @param filePathName - path of file
     * @return true if file exists, otherwise false
     */
    public static boolean fileExists(final String filePathName) {
        File f = new File(filePathName);
        return f.exists();
    }

    /**
     * Performs dismiss on dialog safely to prevent crashes because of certain activity actions.
     *
     * @param dialog - instance of dialog that should be dismissed
     */
    public static void dismissWithCheck(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        // The dialog's context is a wrapper, so its base context is checked for an Activity whose
        // state can guard the dismiss.
        Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
        if (context instanceof Activity) {
            // Activity.isDestroyed exists only from API 17, so older devices check isFinishing
            // alone.
            if (isApiLowerThen17()) {
                if (!((Activity) context).isFinishing()) {
                    dismissWithTryCatch(dialog);
                }
            } else {
                Activity activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dismissWithTryCatch(dialog);
                }
            }
        } else {
            // A context that is not an activity has no lifecycle to check, so the dialog is
            // dismissed directly.
            dismissWithTryCatch(dialog);
        }
    }

    /**
     * Checks if API version is lower than 17 (Android 4.2).
     *
     * @return true if version is lower than 17, otherwise false
     */
    public static boolean isApiLowerThen17() {
        return android.os.Build.VERSION.SDK_INT < 17;
    }

    /**
     * Checks if API version is lower than 24 (Android 7.0).
     *
     * @return true if version is lower than 24, otherwise false
     */
    public static boolean isApiLowerThen24() {
        return Build.VERSION.SDK_INT < 24;
    }

    /**
     * Obtain string according to the specified language.
     *
     * @param context - current application context
     * @param id      - string id
     * @param lang    - abbreviated language name
     * @return obtained string
     */
    public static String getString(Context context, int id, String lang) {
        // The configuration is copied so the locale change affects only the temporary context and
        // not the app's own resources. For example, lang "hr" resolves id from the hr resources
        // when they exist, and from the defaults otherwise.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(lang));
        return context.createConfigurationContext(configuration).getResources().getString(id);
    }

    /**
     * Performs dismiss of a dialog.
     */
    private static void dismissWithTryCatch(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (final IllegalArgumentException e) {
            LoggingUtil.e(TAG, e);
        } catch (final Exception e) {
            LoggingUtil.e(TAG, e);
        }
    }

    /**
     * Returns the install's id, creating it on the first call: a random UUID with its dashes
     * removed and upper-cased, so 32 hex characters. synchronized keeps two first callers from
     * storing different ids, and commit writes synchronously so the id is saved before it is
     * returned.
     */
    public static synchronized String getUniqueId(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(Const.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        String id = sharedPrefs.getString(Const.SP_INSTAL_UNIQUE_ID, null);

        if (id == null) {
            id = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            prefsEditor.putString(Const.SP_INSTAL_UNIQUE_ID, id);
            prefsEditor.commit();
        }

        return id;
    }

    /**
     * The database's passphrase: random, made for this install when its database is created, and
     * kept in the app's private preferences. A database created before with earlierPassphrase keeps
     * it.
     */
    public static synchronized String getDatabasePassphrase(Context context, String databaseName, String earlierPassphrase) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(Const.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        String passphrase = sharedPrefs.getString(Const.SP_DB_PASSPHRASE, null);

        if (passphrase == null) {
            // When no passphrase is stored but the database file already exists, that database was
            // created with earlierPassphrase, so that value is stored and kept from now on.
            if (context.getDatabasePath(databaseName).exists()) {
                passphrase = earlierPassphrase;
            } else {
                // 32 random bytes become a 64-character hex passphrase.
                byte[] random = new byte[32];
                new SecureRandom().nextBytes(random);
                passphrase = StringUtils.byteArrayToHexString(random);
            }
            // Once stored, the passphrase is returned on every later call and earlierPassphrase is
            // ignored.
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            prefsEditor.putString(Const.SP_DB_PASSPHRASE, passphrase);
            prefsEditor.commit();
        }

        return passphrase;
    }

    public static synchronized void setIsActivated(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(Const.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        // This method only sets the flag to true; getIsActivated reads false until it runs.
        prefsEditor.putBoolean(Const.SP_ESDC_IS_ACTIVE, true);
        prefsEditor.commit();
    }

    public static synchronized boolean getIsActivated(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(Const.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(Const.SP_ESDC_IS_ACTIVE, false);
    }

    public static boolean isZCSZ91Z92Device() {
        // Matches on the model alone, case-sensitively, either Z91Pro or Z92.
        return "Z91Pro".equals(android.os.Build.MODEL) || "Z92".equals(android.os.Build.MODEL);
    }

    public static boolean isZCSZ100Device() {
        return "Z100".equals(android.os.Build.MODEL);
    }

    public static boolean isSunmiV2PRODevice() {
        return "SUNMI".equals(android.os.Build.BRAND) && "V2_PRO".equals(android.os.Build.MODEL);
    }

    public static boolean isSunmiD2MINIDevice() {
        return "SUNMI".equals(android.os.Build.BRAND) && "D2mini".equals(android.os.Build.MODEL);
    }

    public static boolean isSunmiP2Device() {
        // Any SUNMI model whose name starts with "P2-" matches; the null check guards startsWith.
        return "SUNMI".equals(android.os.Build.BRAND) && android.os.Build.MODEL != null && android.os.Build.MODEL.startsWith("P2-");
    }

    public static boolean isSunmiP2PRODevice() {
        return "SUNMI".equals(android.os.Build.BRAND) && "P2_PRO".equals(android.os.Build.MODEL);
    }

    public static boolean isCastlesSaturn1000F2Device() {
        return "Castles".equals(android.os.Build.BRAND) && "Saturn1000F2".equals(android.os.Build.MODEL);
    }

    public static boolean isCiontekCS20Device() {
        return "Ciontek".equals(android.os.Build.BRAND) && "CS20".equals(android.os.Build.MODEL);
    }

    /**
     * Returns the UUIDs of removable volumes, not file paths; getStorageVolumes needs API 24,
     * hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static List<String> getAllExternalStoragePaths(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<String> ret = new ArrayList<>();
        for (StorageVolume s : sm.getStorageVolumes()) {
            if (s.isRemovable()) {
                // StorageVolume.getUuid can return null, so the list may hold null entries.
                ret.add(s.getUuid());
            }
        }
        return ret;
    }
}
