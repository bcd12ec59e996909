/*
 * Builds fixed-width text in memory at 40 characters per line, read back through toString. Each
 * call appends to one shared buffer in call order. The line methods pad with spaces or a separator
 * character up to the width and end with the platform line separator; print appends raw text.
 */
package hr.fenmera.adeoesdc.util;

public class TextPrinter {

    private static final int INVOICE_WIDTH = 40;

    private final StringBuilder buffer = new StringBuilder();

    public void print(String text) {
        buffer.append(text);
    }

    /**
     * Longer text goes out as back-to-back 40-character chunks with no separator between them;
     * only the remainder is padded and terminated. A 90-character text gives two chunks, then 10
     * characters, 30 spaces and a line separator.
     */
    public void printLine(String text) {
        if (text == null)
            text = "";
        while (text.length() > INVOICE_WIDTH) {
            buffer.append(text.substring(0, INVOICE_WIDTH));
            text = text.substring(INVOICE_WIDTH);
        }

        buffer.append(text);
        appendNumberOfChars(INVOICE_WIDTH - text.length(), ' ');
        buffer.append(System.lineSeparator());
    }

    /**
     * Puts the key, with a colon, at the left edge and the value at the right: key "Total" and
     * value "12.50" take 6 + 5 characters, leaving 29 spaces. If the two together exceed the
     * width, each goes on its own line through printLine.
     */
    public void printJustifiedLine(String key, String value) {
        if (key == null) {
            key = "";
        } else {
            key += ':';
        }

        if (value == null) {
            value = "";
        }

        int keyLength = key.length();
        int length = keyLength + value.length();

        if (length <= INVOICE_WIDTH) {
            buffer.append(key);
            appendNumberOfChars(INVOICE_WIDTH - keyLength - value.length(), ' ');
            buffer.append(value).append(System.lineSeparator());
        } else {
            printLine(key);
            printLine(value);
        }
    }

    /**
     * Splits the free space with the smaller half on the left: an 11-character text leaves 29, so
     * 14 separators go before it and 15 after. Text wider than 40 gives a negative count, and
     * appendNumberOfChars then appends nothing.
     */
    public void printCenterLine(String text, char separator) {
        if (text == null) {
            text = "";
        }

        int textLength = text.length();
        int spaceTotal = INVOICE_WIDTH - textLength;
        int leftPartLength = spaceTotal / 2;
        appendNumberOfChars(leftPartLength, separator);
        buffer.append(text);
        appendNumberOfChars(spaceTotal - leftPartLength, separator);
        buffer.append(System.lineSeparator());
    }

    public void appendNumberOfChars(int number, char sym) {
        for (int i = 0; i < number; i++) {
            buffer.append(sym);
        }
    }

    @Override public String toString() {
        return buffer.toString();
    }

}
