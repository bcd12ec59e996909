/*
 * Static shortcuts that raise a log event through EventFireHelper with the key, the value and an
 * ERROR, INFO or DEBUG level; whatever handles that event decides where the entry ends up.
 */
package hr.fenmera.adeoesdc.util;

import hr.fenmera.adeoesdc.event.EventFireHelper;

public class DBLogger {

    public static void LogE(String key, String value) {
        EventFireHelper.fireLogEvent(key, value, LogLevel.ERROR);
    }

    public static void LogI(String key, String value) {
        EventFireHelper.fireLogEvent(key, value, LogLevel.INFO);
    }

    public static void LogD(String key, String value) {
        EventFireHelper.fireLogEvent(key, value, LogLevel.DEBUG);
    }
}
