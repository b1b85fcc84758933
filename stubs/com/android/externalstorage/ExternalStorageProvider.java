// Stand-in for the system's external storage documents provider (authority
// com.android.externalstorage.documents), which hands out the folder trees of the folder picker
// (ACTION_OPEN_DOCUMENT_TREE) on a device; Robolectric has none. It serves the real files of
// external storage under the root "primary" and of other volumes (a memory card "1234-5678" in
// <storage>/1234-5678), with the document ids the real one uses
// ("primary:Documents/Stopwatch/laps.txt"), for the calls DocumentFile makes: query a document or
// its children, its type, open, rename and delete. It is a plain ContentProvider speaking the
// DocumentsContract protocol, because Robolectric's ContentResolver hands queries to the entry
// point that DocumentsProvider refuses.
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

public class ExternalStorageProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";

    private static final String ROOT_ID = "primary";

    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED};

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The document a uri names; one outside the tree the uri was granted for is refused. */
    private String getDocumentId(Uri uri) {
        String documentId = DocumentsContract.getDocumentId(uri);
        if (DocumentsContract.isTreeUri(uri)) {
            String tree = DocumentsContract.getTreeDocumentId(uri);
            if (!documentId.equals(tree) && !documentId.startsWith(tree.endsWith(":") ? tree : tree + "/")) {
                throw new SecurityException("Document " + documentId + " is not a descendant of " + tree);
            }
        }
        return documentId;
    }

    /** "primary:Documents/run.txt" is Documents/run.txt of external storage, "1234-5678:run.txt" a file of that volume. */
    private File getFileForDocId(String documentId) throws FileNotFoundException {
        int colon = documentId.indexOf(':');
        if (colon < 0) {
            throw new FileNotFoundException("No root for " + documentId);
        }
        String rootId = documentId.substring(0, colon);
        File root = rootId.equals(ROOT_ID) ? Environment.getExternalStorageDirectory() : new File(Environment.getStorageDirectory(), rootId);
        File file = new File(root, documentId.substring(colon + 1));
        if (!file.exists()) {
            throw new FileNotFoundException("Missing file for " + documentId + " at " + file);
        }
        return file;
    }

    private static String childId(String parentId, String name) {
        return parentId.endsWith(":") ? parentId + name : parentId + "/" + name;
    }

    private static String parentId(String documentId) {
        int slash = documentId.lastIndexOf('/');
        return slash >= 0 ? documentId.substring(0, slash) : documentId.substring(0, documentId.indexOf(':') + 1);
    }

    private String getMimeType(File file) {
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        }
        String name = file.getName();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return mimeType != null ? mimeType : "application/octet-stream";
    }

    private void includeFile(MatrixCursor result, String documentId, File file) {
        MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, documentId);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, getMimeType(file));
        row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    /** A document uri gives the document's row, its children uri (ending in /children) one row per child. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        try {
            String documentId = getDocumentId(uri);
            File file = getFileForDocId(documentId);
            if ("children".equals(uri.getLastPathSegment())) {
                File[] children = file.listFiles();
                for (int i = 0; children != null && i < children.length; i++) {
                    includeFile(result, childId(documentId, children[i].getName()), children[i]);
                }
            } else {
                includeFile(result, documentId, file);
            }
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        try {
            return getMimeType(getFileForDocId(getDocumentId(uri)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFileForDocId(getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    /** DocumentsContract.renameDocument and deleteDocument, with the document in extras "uri". */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable("uri");
        Bundle out = new Bundle();
        try {
            String documentId = getDocumentId(uri);
            File file = getFileForDocId(documentId);
            if ("android:renameDocument".equals(method)) {
                String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
                File after = new File(file.getParentFile(), name);
                if (after.exists() || !file.renameTo(after)) {
                    throw new IllegalStateException("Failed to rename to " + after);
                }
                out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, childId(parentId(documentId), name)));
            } else if ("android:deleteDocument".equals(method)) {
                if (!file.delete()) {
                    throw new IllegalStateException("Failed to delete " + file);
                }
            } else {
                return super.call(method, arg, extras);
            }
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("Failed call " + method, e);
        }
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }
}
