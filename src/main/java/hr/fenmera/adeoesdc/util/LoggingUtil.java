/*
 * Sends errors to Firebase Crashlytics with context keys. Static identifiers set through setEsdcId
 * and setDeviceId are attached to later reports, together with the time and tag and, for an
 * AdeoESDCException, its error fields. Each e call sets these keys, logs the message, records the
 * exception and asks Crashlytics to upload pending reports right away.
 */
package hr.fenmera.adeoesdc.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hr.fenmera.adeoesdc.model.AdeoESDCException;

public class LoggingUtil {

    private static String esdcId;
    private static String deviceId;

    public static void e(String tag, String logMsg, Exception exception) {
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setCustomKey("Time", DateTimeUtil.getCurrentDateTime().toString());
        // Identifiers that are still null are skipped, so a value set for that key by an earlier
        // call stays on the Crashlytics instance.
        if (esdcId != null) {
            firebaseCrashlytics.setCustomKey("ESDC Id", esdcId);
        }
        if (deviceId != null) {
            firebaseCrashlytics.setCustomKey("Device Id", deviceId);
        }
        firebaseCrashlytics.setCustomKey("TAG", StringUtils.isNotEmpty(tag) ? tag : "");

        // The four error keys are written on every call, left empty for other exception types.
        // This keeps values from a previous AdeoESDCException off the current report.
        String esdcErrorCode = "";
        String errorMsg = "";
        String uiErrorMsg = "";
        String additionalInfo = "";
        if (exception instanceof AdeoESDCException) {
            AdeoESDCException adeoESDCException = (AdeoESDCException) exception;
            if (StringUtils.isNotEmpty(adeoESDCException.getErrorCode()))
                esdcErrorCode = adeoESDCException.getErrorCode();
            if (StringUtils.isNotEmpty(adeoESDCException.getErrorMessage()))
                errorMsg = adeoESDCException.getErrorMessage();
            if (StringUtils.isNotEmpty(adeoESDCException.getUIErrorMessage()))
                uiErrorMsg = adeoESDCException.getUIErrorMessage();
            if (StringUtils.isNotEmpty(adeoESDCException.getAdditionalInfo()))
                additionalInfo = adeoESDCException.getAdditionalInfo();
        }
        firebaseCrashlytics.setCustomKey("ESDC Error code", esdcErrorCode);
        firebaseCrashlytics.setCustomKey("Error Msg", errorMsg);
        firebaseCrashlytics.setCustomKey("UI Error Msg", uiErrorMsg);
        firebaseCrashlytics.setCustomKey("Additional Info", additionalInfo);

        firebaseCrashlytics.log(logMsg != null ? logMsg : "");
        firebaseCrashlytics.recordException(exception);
        firebaseCrashlytics.sendUnsentReports();
    }

    /**
     * Uses the exception's message as the log line, or an empty string when it has none or the
     * exception is null.
     */
    public static void e(String tag, Exception exception) {
        String logMsg = "";
        if (exception != null && StringUtils.isNotEmpty(exception.getMessage())) {
            logMsg = exception.getMessage();
        }
        e(tag, logMsg, exception);
    }

    public static void setEsdcId(String esdcId) {
        LoggingUtil.esdcId = esdcId;
    }

    public static void setDeviceId(String deviceId) {
        LoggingUtil.deviceId = deviceId;
    }
}
