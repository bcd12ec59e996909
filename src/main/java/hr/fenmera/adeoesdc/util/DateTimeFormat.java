/*
 * Named date and time pattern strings, read through getFormat, in the letter syntax of the
 * standard Java date formatters: y for year, M for month, d for day, H for the 24-hour hour, m for
 * minute, s for second and S for fraction.
 */
package hr.fenmera.adeoesdc.util;

public enum DateTimeFormat {
    SYSTEM_DATE("yyyyMMdd"),
    SYSTEM_DATE_TIME("yyyyMMdd_HHmmss"),
    CLOUD_DATE("dd.MM.yyyy"),
    CLOUD_TIME("HH:mm:ss"),
    CLOUD_SYSTEM_DATE_TIME("yyyy-MM-dd HH:mm:ss.SSS"),
    ESDC_MACHINE_DATE_TIME("yyyy-MM-dd'T'HH:mm:ss"),
    ESDC_MACHINE_DATE_TIME_ALT("yyyy-MM-dd HH:mm:ss"),
    ESDC_MACHINE_DATE_TIME_MILLI("yyyy-MM-dd'T'HH:mm:ss.SSSS"),
    ESDC_HUMAN_DATE_TIME("dd.MM.yyyy. HH:mm:ss");

    private final String format;

    DateTimeFormat(final String format) {
        this.format = format;
    }

    public String getFormat() {
        return this.format;
    }
}
