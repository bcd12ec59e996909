/*
 * Stand-in for Android's external storage documents provider (com.android.externalstorage.documents)
 * as it serves a USB stick: the stick is a folder on disk, its volume has a UUID, and documents are
 * named "<UUID>:<path in the stick>" as on a device. It answers the documents contract that
 * DocumentFile uses (documents and their children by tree URI, create document under a free name,
 * open) as a plain ContentProvider, because Robolectric's ContentResolver calls the query form that
 * Android's DocumentsProvider refuses. The runs and tests register it, with the stick's removable
 * volume, the way a device with a USB stick has them.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UsbStickDocumentsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String METHOD_CREATE_DOCUMENT = "android:createDocument";
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    private final String uuid;
    private final File stick;

    public UsbStickDocumentsProvider(String uuid, File stick) {
        this.uuid = uuid;
        this.stick = stick;
    }

    @Override
    public boolean onCreate() {
        return stick.isDirectory() || stick.mkdirs();
    }

    /**
     * A document, or with "children" last in the URI the documents in it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor documents = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        String documentId = DocumentsContract.getDocumentId(uri);
        File file = file(documentId);
        if ("children".equals(uri.getLastPathSegment())) {
            String[] names = file.list();
            for (String name : names != null ? names : new String[0]) {
                addRow(documents, child(documentId, name));
            }
        } else if (file.exists()) {
            addRow(documents, documentId);
        }
        return documents;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!METHOD_CREATE_DOCUMENT.equals(method)) {
            return super.call(method, arg, extras);
        }
        Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String parentId = DocumentsContract.getDocumentId(parent);
        String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
        boolean directory = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE));
        // A name that is taken gets a number, "name (1).ext", "name (2).ext", ..., as the platform's
        // provider does
        int dot = directory ? -1 : name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String extension = dot < 0 ? "" : name.substring(dot);
        String documentId = child(parentId, name);
        for (int n = 1; file(documentId).exists(); n++) {
            documentId = child(parentId, base + " (" + n + ")" + extension);
        }
        File file = file(documentId);
        try {
            if (directory ? !file.mkdir() : !file.createNewFile()) {
                throw new IllegalStateException(documentId + " exists");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bundle out = new Bundle();
        out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, documentId));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return file(DocumentsContract.getDocumentId(uri)).isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    private void addRow(MatrixCursor documents, String documentId) {
        File file = file(documentId);
        documents.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_DISPLAY_NAME, file.equals(stick) ? "USB" : file.getName())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_FLAGS, file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE)
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    private static String child(String parentDocumentId, String name) {
        return parentDocumentId.endsWith(":") ? parentDocumentId + name : parentDocumentId + "/" + name;
    }

    private File file(String documentId) {
        if (!documentId.startsWith(uuid + ":")) {
            throw new IllegalArgumentException("Not a document of this stick: " + documentId);
        }
        String path = documentId.substring(uuid.length() + 1);
        return path.isEmpty() ? stick : new File(stick, path);
    }
}
