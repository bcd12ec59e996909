/*
 * Wraps Storage Access Framework operations on a document tree URI. Each call first resolves the
 * tree root with DocumentFile.fromTreeUri, then creates a directory, writes a new binary file,
 * reads a child file as text, or looks up a child by name. Lookups and creation act only on direct
 * children of the root. Stream I/O failures are rethrown as AdeoESDCException with the
 * UNKNOWN_EXCEPTION code.
 */
package hr.fenmera.adeoesdc.util;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import hr.fenmera.adeoesdc.model.AdeoESDCException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DocumentFileUtil {
    public static DocumentFile createDirectory(Context context, Uri treeUri, String directoryName) {
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);
        // Returns null if the provider cannot create the directory.
        return documentFile.createDirectory(directoryName);
    }

    public static DocumentFile createFile(Context context, Uri treeUri, String fileName, byte[] data) throws AdeoESDCException {
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);
        // The file is created with the generic binary MIME type. The data is then written through
        // a buffered stream that try-with-resources closes.
        DocumentFile createdFile = documentFile.createFile("application/octet-stream", fileName);
        try (DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(context.getContentResolver().openOutputStream(createdFile.getUri())))) {
            dataOutputStream.write(data);
            dataOutputStream.flush();
            dataOutputStream.close();
        } catch (IOException exception) {
            throw new AdeoESDCException(exception, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
        return createdFile;
    }

    public static DocumentFile createFile(Context context, Uri treeUri, String fileName, String data) throws AdeoESDCException {
        // The string is encoded with the platform default charset before being written.
        return createFile(context, treeUri, fileName, data.getBytes());
    }

    /**
     * findFile matches a display name among the root's direct children, not a nested path. Bytes
     * are copied one at a time through the buffered stream and decoded with the platform default
     * charset.
     */
    public static String readFileAsString(Context context, Uri treeUri, String filePath) throws AdeoESDCException {
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);
        DocumentFile foundFile = documentFile.findFile(filePath);
        try (BufferedInputStream bufferedInputStream = new BufferedInputStream(context.getContentResolver().openInputStream(foundFile.getUri()))) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int inChar;
            while ((inChar = bufferedInputStream.read()) != -1) {
                byteArrayOutputStream.write(inChar);
            }
            return byteArrayOutputStream.toString();
        } catch (IOException exception) {
            throw new AdeoESDCException(exception, AdeoESDCException.UNKNOWN_EXCEPTION);
        }
    }

    public static boolean fileExists(Context context, Uri treeUri, String filePath) {
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);
        DocumentFile documentFileFile = documentFile.findFile(filePath);
        return documentFileFile != null;
    }

    /**
     * Reuses an existing child directory with this name. A missing entry, or a same-named entry
     * that is not a directory, leads to creating a new directory.
     */
    public static DocumentFile getOrCreateDir(Context context, Uri treeUri, String directoryName) {
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);
        DocumentFile documentFileDirectory = documentFile.findFile(directoryName);
        if (documentFileDirectory == null || !documentFileDirectory.exists() || !documentFileDirectory.isDirectory()) {
            documentFileDirectory = createDirectory(context, treeUri, directoryName);
        }
        return documentFileDirectory;
    }
}
