/*
 * Rounds doubles through BigDecimal with HALF_UP and parses numbers with fallback defaults. It
 * formats Double values as text in two ways: with a fixed dot separator, through shared
 * English-symbol DecimalFormat instances that the static block configures once, or with the
 * default locale's separators. Every formatter returns an empty string for a null value.
 */
package hr.fenmera.adeoesdc.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberUtil {
    /**
     * The "#0.00" pattern forces at least one integer digit and exactly two decimals with no
     * grouping, e.g. 0.5 becomes "0.50". English symbols keep the dot regardless of the device
     * locale.
     */
    private static final DecimalFormat decimalFormatTwoEn = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.ENGLISH));
    private static final DecimalFormat decimalFormatThreeEn = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.ENGLISH));
    private static final DecimalFormat decimalFormatFourEn = new DecimalFormat("#0.0000", new DecimalFormatSymbols(Locale.ENGLISH));

    static {
        // DecimalFormat defaults to HALF_EVEN; without these calls, 0.125 would format as "0.12"
        // instead of "0.13".
        NumberUtil.decimalFormatTwoEn.setRoundingMode(RoundingMode.HALF_UP);
        NumberUtil.decimalFormatThreeEn.setRoundingMode(RoundingMode.HALF_UP);
        NumberUtil.decimalFormatFourEn.setRoundingMode(RoundingMode.HALF_UP);
    }

    public static double round2(double value) {
        return round(value, 2);
    }

    public static double round4(double value) {
        return round(value, 4);
    }

    /**
     * BigDecimal.valueOf goes through Double.toString, so the shortest decimal text is rounded
     * rather than the exact binary value. For example, 2.675 becomes 2.68, where rounding the
     * binary value would give 2.67. Negative decimals throw IllegalArgumentException.
     */
    public static double round(double value, int decimals) {
        if (decimals < 0) {
            throw new IllegalArgumentException();
        }

        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        bigDecimal = bigDecimal.setScale(decimals, RoundingMode.HALF_UP);

        return bigDecimal.doubleValue();
    }

    /**
     * Any failure, including null or non-numeric text, yields defaultValue. Text such as "NaN" or
     * "1e3" parses as a number.
     */
    public static Double valueOfDoubleWithDefault(String string, Double defaultValue) {
        Double retValue;
        try {
            retValue = Double.valueOf(string);
        } catch (Exception exception) {
            retValue = defaultValue;
        }
        return retValue;
    }

    /**
     * Returns defaultValue for null, empty, fractional or out-of-range text, e.g. "1.5" or
     * "2147483648".
     */
    public static int valueOfIntWithDefault(String string, int defaultValue) {
        int retValue;
        try {
            retValue = Integer.parseInt(string);
        } catch (Exception exception) {
            retValue = defaultValue;
        }
        return retValue;
    }

    public static String formatAsDecimalWithDotSeparator(Double value) {
        if (value == null) return "";
        return decimalFormatTwoEn.format(value);
    }

    public static String formatAsDecimalWithDotSeparator(Double value, Integer decimals) {
        if (value == null) return "";

        // Only a decimals value of 3 selects three places; any other value falls back to two.
        DecimalFormat decimalFormat = decimals.equals(3) ? decimalFormatThreeEn : decimalFormatTwoEn;
        return decimalFormat.format(value);
    }

    /**
     * Builds a fresh formatter on each call that gives two decimals with a dot and no thousands
     * separator, e.g. 1234.5 becomes "1234.50".
     */
    public static String formatAsDecimalWithDotSeparatorWithoutGrouping(Double value) {
        if (value == null) {
            return "";
        }
        DecimalFormat decimalFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.ENGLISH));
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setGroupingUsed(false);

        return decimalFormat.format(value);
    }

    /**
     * Uses the default locale's decimal and grouping separators with exactly two decimals, so in a
     * German locale 1234.5 becomes "1.234,50". Rounding follows NumberFormat's HALF_EVEN default,
     * not the HALF_UP of the dot formats.
     */
    public static String formatAsDecimalWithLocaleSeparator(Double value) {
        if (value == null) return "";

        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);

        return formatter.format(value);
    }

    /**
     * decimals sets both the minimum and the maximum fraction digits, so the value is padded or
     * rounded to exactly that many places.
     */
    public static String formatAsDecimalWithLocaleSeparator(Double value, Integer decimals) {
        if (value == null) return "";

        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        formatter.setMinimumFractionDigits(decimals);
        formatter.setMaximumFractionDigits(decimals);

        return formatter.format(value);
    }

    /**
     * Gives the same two-decimal locale format without grouping, e.g. "1234,50" in a German
     * locale.
     */
    public static String formatAsDecimalWithLocaleSeparatorWithoutGrouping(Double value) {
        if (value == null) return "";
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
        formatter.setGroupingUsed(false);

        return formatter.format(value);
    }

    public static String formatAsDecimalWithLocaleSeparatorWithoutGrouping(Double value, Integer decimals) {
        if (value == null) return "";
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        formatter.setMinimumFractionDigits(decimals);
        formatter.setMaximumFractionDigits(decimals);
        formatter.setGroupingUsed(false);

        return formatter.format(value);
    }

    /**
     * Reads the first four bytes as a big-endian int, e.g. {0, 0, 1, 0} gives 256. Extra bytes are
     * ignored, and fewer than four throw BufferUnderflowException.
     */
    public static int byteArrayToInt(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        return byteBuffer.getInt();
    }
}
