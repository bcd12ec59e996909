/*
 * Gives static access, for code that has no Context, to resources, Gson instances, the secure
 * element service and a connectivity check. Every call goes through AdeoESDCApplication.getApp, so
 * all of these work only after the application's onCreate has stored the instance.
 */
package hr.fenmera.adeoesdc;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import hr.fenmera.adeoesdc.bl.SecureElementService;

public class Global {

    private Global() {
    }

    public static String getString(int resId) {
        return AdeoESDCApplication.getApp().getString(resId);
    }

    /**
     * args fill the format placeholders of the string resource, as in String.format.
     */
    public static String getString(int resId, Object... args) {
        return AdeoESDCApplication.getApp().getResources().getString(resId, args);
    }

    public static int getInteger(int resId) {
        return AdeoESDCApplication.getApp().getResources().getInteger(resId);
    }

    public static boolean getBoolean(int resId) {
        return AdeoESDCApplication.getApp().getResources().getBoolean(resId);
    }

    public static Resources getResources() {
        return AdeoESDCApplication.getApp().getResources();
    }

    public static Gson getGson() {
        return AdeoESDCApplication.getApp().getGson();
    }

    public static Gson getGsonNoEscape() {
        return AdeoESDCApplication.getApp().getGsonNoEscape();
    }

    public static SecureElementService seService() {
        return AdeoESDCApplication.getApp().getSecureElementService();
    }

    /**
     * Returns false when there is no active network (null info), and otherwise returns whether
     * that network reports being connected.
     */
    public static boolean isInternetAvailable() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) AdeoESDCApplication.getApp().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
