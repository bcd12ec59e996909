/*
 * Builds, formats, parses and compares java.util.Date values through Calendar, using the device's
 * default time zone and locale. The "current" methods capture the clock. removeTime and
 * getCurrentDate zero the time of day, and getCurrentTime pins the date to the epoch day so that
 * only the time remains. mergeDateTime joins the date of one value with the time of another.
 * Formatting works in two ways: getDate and getDateUTC apply a DateTimeFormat pattern, while the
 * getLocalized* methods use the platform's short and medium styles. The localized methods switch
 * to Croatian rules when the default locale's country is MNE. Parsing mirrors getDate, and the
 * comparison helpers treat null input as a non-match.
 */
package hr.fenmera.adeoesdc.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {

    public static final String TAG = "DateTimeUtil";

    public static Date getCurrentDateTime() {
        Calendar calendar = Calendar.getInstance();
        return calendar.getTime();
    }

    /**
     * offset is in milliseconds and may be negative, e.g. -60000 gives the time one minute ago.
     */
    public static Date getCurrentDateTimeWithOffset(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, offset);
        return calendar.getTime();
    }

    public static String getCurrentDateTime(DateTimeFormat format) {
        return getDate(getCurrentDateTime(), format);
    }

    public static Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * month is 1-based here and shifted to Calendar's 0-based field, so 1 means January. clear()
     * runs first so milliseconds are 0 rather than carried over from the current time.
     */
    public static Date getDate(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, dayOfMonth, hourOfDay, minute, second);

        return calendar.getTime();
    }

    public static String getCurrentDate(DateTimeFormat format) {
        return getDate(getCurrentDate(), format);
    }

    /**
     * Keeps the current hour, minute, second and millisecond but moves the date to January 1, 1970
     * in the default zone. Two such values therefore compare by time of day alone.
     */
    public static Date getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(1970, 0, 1);

        return calendar.getTime();
    }

    public static String getCurrentTime(DateTimeFormat format) {
        return getDate(getCurrentTime(), format);
    }

    /**
     * Takes year, month and day from date, and hour, minute and second from time, both read in the
     * default zone; milliseconds are zeroed. For example, a date at 08:00 and a time of
     * 17:45:30.250 yield that day at 17:45:30.000.
     */
    public static Date mergeDateTime(Date date, Date time) {
        Calendar calendarDateTime = Calendar.getInstance();
        calendarDateTime.setTime(date);

        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTime(time);
        calendarDateTime.set(Calendar.HOUR_OF_DAY, calendarTime.get(Calendar.HOUR_OF_DAY));
        calendarDateTime.set(Calendar.MINUTE, calendarTime.get(Calendar.MINUTE));
        calendarDateTime.set(Calendar.SECOND, calendarTime.get(Calendar.SECOND));
        calendarDateTime.set(Calendar.MILLISECOND, 0);

        return calendarDateTime.getTime();
    }

    public static Date removeTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // HOUR_OF_DAY is used rather than HOUR so that afternoon values also go to midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    public static Date getCurrentUTCDateTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return calendar.getTime();
    }

    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    public static boolean isDateFromCurrentYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);

        return getCurrentYear() == year;
    }

    /**
     * Uses the SHORT date style. When removeSpaces is true, every whitespace run is deleted, so a
     * pattern rendered with spaces after the separators comes back with its parts directly
     * adjacent.
     */
    public static String getLocalizedDate(Date date, boolean removeSpaces) {
        Locale locale = Locale.getDefault();
        DateFormat dateFormat;
        // Montenegro's ISO3 country code maps to Croatian formatting rules instead of the default
        // locale's own rules.
        if (locale.getISO3Country().equalsIgnoreCase("MNE")) {
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, new Locale("hr"));
        } else {
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        }
        return removeSpaces ? dateFormat.format(date).replaceAll("\\s+", "") : dateFormat.format(date);
    }

    public static String getLocalizedTime(Date date) {
        Locale locale = Locale.getDefault();
        DateFormat dateFormat;
        if (locale.getISO3Country().equalsIgnoreCase("MNE")) {
            dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, new Locale("hr"));
        } else {
            dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
        }
        return dateFormat.format(date);
    }

    public static String getLocalizedDateTime(Date date) {
        Locale locale = Locale.getDefault();
        DateFormat dateFormat;
        if (locale.getISO3Country().equalsIgnoreCase("MNE")) {
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, new Locale("hr"));
        } else {
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
        }
        return dateFormat.format(date);
    }

    /**
     * Returns an empty string if either part is null. Otherwise it formats the mergeDateTime
     * result with the same SHORT date and MEDIUM time styles as the single-argument overload.
     */
    public static String getLocalizedDateTime(Date date, Date timeDate) {
        if (date == null || timeDate == null) {
            return "";
        }

        Locale locale = Locale.getDefault();
        DateFormat dateFormat;
        if (locale.getISO3Country().equalsIgnoreCase("MNE")) {
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, new Locale("hr"));
        } else {
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
        }
        return dateFormat.format(DateTimeUtil.mergeDateTime(date, timeDate));
    }

    public static String getLocalizedCurrentDate(boolean removeSpaces) {
        Date currentDate = getCurrentDate();

        return getLocalizedDate(currentDate, removeSpaces);
    }

    public static String getLocalizedCurrentTime() {
        Date currentTime = getCurrentTime();

        return getLocalizedTime(currentTime);
    }

    public static String getLocalizedCurrentDateTime() {
        Date currentDateTime = getCurrentDateTime();

        return getLocalizedDateTime(currentDateTime);
    }

    /**
     * A null date gives an empty string. A new SimpleDateFormat is built on each call, in the
     * default zone and locale.
     */
    public static String getDate(Date date, DateTimeFormat format) {
        String dateString = "";
        if (date != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format.getFormat());
            dateString = simpleDateFormat.format(date);
        }

        return dateString;
    }

    /**
     * Works like getDate, but the fields are rendered in UTC, so the text differs from getDate's
     * by the default zone's offset.
     */
    public static String getDateUTC(Date date, DateTimeFormat format) {
        String dateString = "";
        if (date != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format.getFormat());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateString = simpleDateFormat.format(date);
        }

        return dateString;
    }

    /**
     * Throws ParseException on text the pattern cannot parse. The result is interpreted in the
     * default zone.
     */
    public static Date parseDateTime(String dateTime, DateTimeFormat format) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format.getFormat());
        return simpleDateFormat.parse(dateTime);
    }

    /**
     * Unlike the two-argument overload, failures (including null text) are logged and null is
     * returned, so callers must check for null.
     */
    public static Date parseDateTime(String dateTime, DateTimeFormat format, TimeZone timeZone) {
        Date dateTimeDate = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format.getFormat());
            simpleDateFormat.setTimeZone(timeZone);
            dateTimeDate = simpleDateFormat.parse(dateTime);
        } catch (NullPointerException | ParseException e) {
            LoggingUtil.e(TAG, "Error occurred while getting date and time from string", e);
        }
        return dateTimeDate;
    }

    /**
     * Returns false both when the rules match and when any exception occurs. TimeZone.getTimeZone
     * resolves an unrecognized id to GMT, so such an id is compared as GMT rather than failing.
     */
    public static boolean timeZoneRulesDifferentThanDefault(String timeZoneId) {
        try {
            return !sameTimeZoneRules(TimeZone.getDefault(), TimeZone.getTimeZone(timeZoneId));
        } catch (Exception exception) {
            LoggingUtil.e(TAG, exception);
        }
        return false;
    }

    /**
     * Compares only the standard offset and whether daylight saving is observed, not when it
     * starts or ends. Two zones with the same offset and DST flag count as equal.
     */
    private static boolean sameTimeZoneRules(TimeZone firstTimeZone, TimeZone secondTimeZone) {
        return firstTimeZone.getRawOffset() == secondTimeZone.getRawOffset() && firstTimeZone.useDaylightTime() == secondTimeZone.useDaylightTime();
    }

    /**
     * val is in minutes, and the absolute difference is truncated to whole minutes. For example,
     * values 90 seconds apart give 1, which is less than 2 but not less than 1.
     */
    public static boolean dateTimeDiffIsLessThan(Date fromDate, Date toDate, int val) {
        if (fromDate == null || toDate == null) {
            return false;
        }

        long timeDiff = Math.abs(fromDate.getTime() - toDate.getTime());

        return (timeDiff / (60 * 1000)) < val;
    }

    /**
     * Compares calendar days in the default zone by stripping both values to midnight.
     */
    public static boolean datePartEquals(Date fromDate, Date toDate) {
        if (fromDate == null || toDate == null) {
            return false;
        }

        return removeTime(fromDate).equals(removeTime(toDate));
    }

    /**
     * Unlike getDate, month here is Calendar's 0-based value, so 0 means January. The time is set
     * to midnight.
     */
    public static Date instantiateDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }
}
