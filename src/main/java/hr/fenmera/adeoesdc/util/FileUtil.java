/*
 * Reads and writes whole local files through java.io, with text in the platform default charset.
 * Every IOException is wrapped in AdeoESDCException with the UNKNOWN_EXCEPTION code.
 */
package hr.fenmera.adeoesdc.util;

import hr.fenmera.adeoesdc.model.AdeoESDCException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileUtil {
    /**
     * Lines are rejoined with '\n', so CRLF endings become LF, and a non-empty result always ends
     * in a newline even if the file did not. An empty file gives an empty string.
     */
    public static String readFileContents(File file) throws AdeoESDCException {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }

            bufferedReader.close();
            return stringBuilder.toString();
        } catch (IOException exception) {
            throw new AdeoESDCException(exception, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    public static void writeFileContents(File file, String data) throws AdeoESDCException {
        try {
            // The boolean result is ignored. If the file already exists, the FileOutputStream
            // below truncates it, so the write replaces the earlier contents.
            file.createNewFile();

            try (FileOutputStream os = new FileOutputStream(file)) {
                // Closing the writer flushes its buffered characters into os; without the close,
                // the data might not reach the file.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(os);
                outputStreamWriter.append(data);
                outputStreamWriter.close();
                os.flush();
                os.close();
            }
        } catch (IOException exception) {
            throw new AdeoESDCException(exception, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    /**
     * Writes the raw bytes with no encoding and replaces existing contents the same way as the
     * String overload.
     */
    public static void writeFileContents(File file, byte[] data) throws AdeoESDCException {
        try {
            file.createNewFile();

            try (FileOutputStream os = new FileOutputStream(file)) {
                DataOutputStream dataOutputStream = new DataOutputStream(os);
                dataOutputStream.write(data);
                dataOutputStream.close();
                os.flush();
                os.close();
            }
        } catch (IOException exception) {
            throw new AdeoESDCException(exception, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }
}
