/*
 * Stateless static helpers for strings: null and blank checks, replacing the letters Č, Ć, Đ, Š
 * and Ž (both cases) with plain ASCII, converting between bytes and hex or Base64, trimming or
 * padding to a fixed length, and joining or unquoting. The methods share no state. Several of them
 * call isNotEmpty or isNullOrEmpty first, so null or empty input comes back as given. The Base64
 * helpers use Android's Base64 with NO_WRAP, and the text variants convert through UTF-8.
 */
package hr.fenmera.adeoesdc.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class StringUtils
{
    /**
     * Empty means length zero; the Trimed variants also treat a whitespace-only string as empty.
     */
    public static boolean isNotEmpty(String aStr) { return aStr != null && aStr.length() > 0; }
    public static boolean isNotEmptyTrimed(String aStr) { return aStr != null && aStr.trim().length() > 0; }
    public static boolean isNullOrEmpty(String aStr) { return aStr == null || aStr.length() == 0; }
    public static boolean isNullOrEmptyTrimed(String aStr) { return aStr == null || aStr.trim().length() == 0; }

    /**
     * Turns null into an empty string; any non-empty string comes back unchanged.
     */
    public static String getValue(String aStr)
    {
        if (isNotEmpty(aStr))
            return aStr;
        else
            return "";
    }

    static final String DIGIT_REGEX = "\\d+";

    /**
     * The pattern must match the whole string, so "123" gives true while "" and "12a" give false;
     * a null argument throws NullPointerException.
     */
    public static boolean isAllDigits(String aStr)
    {
        return aStr.matches(DIGIT_REGEX);
    }

    /**
     * Each letter is a literal regex, so replaceAll swaps every occurrence and leaves all other
     * characters alone; for example "Čaša" becomes "Casa".
     */
    public static String replaceHrLetters(String aStr)
    {
        if (aStr.contains("Č"))
            aStr = aStr.replaceAll("Č", "C");
        if (aStr.contains("Ć"))
            aStr = aStr.replaceAll("Ć", "C");
        if (aStr.contains("Đ"))
            aStr = aStr.replaceAll("Đ", "D");
        if (aStr.contains("Š"))
            aStr = aStr.replaceAll("Š", "S");
        if (aStr.contains("Ž"))
            aStr = aStr.replaceAll("Ž", "Z");
        if (aStr.contains("č"))
            aStr = aStr.replaceAll("č", "c");
        if (aStr.contains("ć"))
            aStr = aStr.replaceAll("ć", "c");
        if (aStr.contains("đ"))
            aStr = aStr.replaceAll("đ", "d");
        if (aStr.contains("š"))
            aStr = aStr.replaceAll("š", "s");
        if (aStr.contains("ž"))
            aStr = aStr.replaceAll("ž", "z");
        return aStr;
    }

    /**
     * Either argument may be null here; a null on either side, including two nulls, gives false.
     */
    public static boolean equalsIgnoreCase(String aStr1, String aStr2)
    {
        if (aStr1 == null || aStr2 == null)
        {
            return false;
        }
        else
        {
            return aStr1.equalsIgnoreCase(aStr2);
        }
    }

    /**
     * Emits two uppercase hex digits per byte, high nibble first. Masking before the shift keeps
     * negative bytes in range: (byte)0xAF is -81, 0xA0 >> 4 gives 10 and 0x0F gives 15, so the
     * output is "AF".
     */
    public static String byteArrayToHexString(byte[] b) {
        String[] values = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
        StringBuilder sb = new StringBuilder();
        for (int i=0 ; i < b.length ; i++) {
            sb.append(values[(b[i] & 0xf0) >> 4]);
            sb.append(values[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Reads two characters per byte, so the length must be even; "AF01" yields bytes 0xAF and
     * 0x01. With an odd length, charAt(i + 1) runs past the end and throws.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Null-aware inequality: two nulls are not different, exactly one null is, and otherwise
     * equals decides.
     */
    public static boolean areDifferent(String one, String two)
    {
        if (one == null || two == null)
        {
            return !(one == null && two == null);
        }
        else
        {
            return !one.equals(two);
        }
    }

    /**
     * A longer string is cut to lenth characters plus "...", so the result is lenth + 3 long;
     * ("abcdef", 3) gives "abc...".
     */
    public static String cutIfLonger(String str, int lenth)
    {
        if (str.length() <= lenth)
        {
            return str;
        }
        else
        {
            return str.substring(0, lenth) + "...";
        }
    }

    /**
     * For aLen of zero or more, returns exactly aLen characters: longer input is truncated and
     * shorter input is right-padded with spaces, so ("ab", 4) gives "ab  ".
     */
    public static String setToNumberOdChars(String aStr, int aLen)
    {
        if (aStr.length() == aLen)
        {
            return aStr;
        }
        else if (aStr.length() > aLen)
        {
            aStr = aStr.substring(0, aLen);
            return aStr;
        }
        else
        {
            int len = aLen - aStr.length();
            for (int i = 0; i < len; i++)
            {
                aStr += " ";
            }
            return aStr;
        }
    }

    /**
     * Non-empty input is uppercased before replacing, so aWhat is a regex matched against the
     * uppercased text; null or empty input is returned as is.
     */
    public static String safeReplaceAll(String aStr, String aWhat, String aWith)
    {
        if (isNotEmpty(aStr))
        {
            return aStr.toUpperCase().replaceAll(aWhat, aWith);
        }
        else
        {
            return aStr;
        }
    }

    ///
    /// Encode binary bytes to a Base64 string.
    ///
    public static String encodeBase64FromBinary(byte[] aBinaryData)
    {
        return Base64.encodeToString(aBinaryData, Base64.NO_WRAP);
    }


    ///
    /// Decode a Base64 string to binary.
    ///
    public static byte[] decodeBase64ToBinary(String aBase64String)
    {
        return Base64.decode(aBase64String, Base64.NO_WRAP);
    }

    ///
    /// BASE64 URL unsafe encode message to Base64. Encoding
    /// is defined as UTF-8.
    ///
    /// Encode this message to Base64.
    /// Base64 encoded string.
    public static String encodeBase64(String aMessage)
    {
        Charset encoding = StandardCharsets.UTF_8;
        // Null and empty messages are returned unchanged, not encoded.
        if (isNullOrEmpty(aMessage))
        {
            return aMessage;
        }

        // NO_WRAP keeps the output on one line; "hi" becomes "aGk=".
        return Base64.encodeToString(aMessage.getBytes(encoding), Base64.NO_WRAP);
    }

    ///
    /// BASE64 URL unsafe decode a message to String.
    ///
    public static String decodeBase64(String aMessage)
    {
        Charset encoding = StandardCharsets.UTF_8;
        if (isNullOrEmpty(aMessage))
        {
            return aMessage;
        }

        // The decoded bytes are read as UTF-8, matching encodeBase64, so
        // decodeBase64(encodeBase64(s)) gives back s.
        return new String(decodeBase64ToBinary(aMessage), encoding);
    }

    /**
     * Null, empty or whitespace-only input becomes null. Otherwise the first aCount characters are
     * kept without trimming, so (" ab ", 2) gives " a".
     */
    public static String toNullOrCutToSize(String aStr, int aCount)
    {
        if (isNullOrEmptyTrimed(aStr))
        {
            return null;
        }
        else
        {
            return aStr.substring(0, Math.min(aStr.length(), aCount));
        }
    }

    /**
     * Returns null, not an empty string, for a null or empty list. Otherwise the elements appear
     * in list order with the separator between them, so (",", [a, b, c]) gives "a,b,c".
     */
    public static String join(String separator, List<String> list)
    {
        String out = null;

        if (list != null && list.size() != 0)
        {
            if (list.size() == 1)
            {
                out = list.get(0);
            }
            else
            {
                out = list.get(0);
                for (int i=1;i<list.size();i++)
                {
                    out += separator + list.get(i);
                }
            }
        }

        return out;
    }

    /**
     * The anchored patterns remove at most one leading and one trailing double quote: "\"x\""
     * becomes "x", and a lone "\"" becomes empty.
     */
    public static String stripQuotes(String aStr)
    {
        if (isNullOrEmpty(aStr))
        {
            return aStr;
        }
        else
        {
            return aStr.replaceAll("^\"","").replaceAll("\"$","");
        }
    }

}
