/*
 * Uncaught-exception handler that adds context to the Crashlytics report and then forwards the
 * throwable to the handler it replaced.
 */
package hr.fenmera.adeoesdc.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AdeoESDCUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String mEsdcId;
    private final Thread.UncaughtExceptionHandler mDefaultUEH;

    public AdeoESDCUncaughtExceptionHandler(String esdcId, Thread.UncaughtExceptionHandler defaultUEH) {
        this.mEsdcId = esdcId;
        this.mDefaultUEH = defaultUEH;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        // The device id key is skipped when the id is empty; the time key is always set.
        if (StringUtils.isNotEmpty(mEsdcId)) {
            firebaseCrashlytics.setCustomKey("ESDC Id", mEsdcId);
        }
        firebaseCrashlytics.setCustomKey("Time", DateTimeUtil.getCurrentDateTime().toString());
        mDefaultUEH.uncaughtException(t, e);
    }
}
