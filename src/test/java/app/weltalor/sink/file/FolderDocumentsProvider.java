package app.weltalor.sink.file;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A stand-in, for this project's tests, of Android's storage documents provider: the folder a user picks
 * with the system's folder picker, answering the document calls the program makes (query of a document's
 * mime type and flags, createDocument, open). Document ids are file names in one folder, "root" the folder.
 * (Robolectric hands ContentResolver.query to the pre-O query form that DocumentsProvider refuses, so this
 * is a plain ContentProvider.)
 */
public class FolderDocumentsProvider extends ContentProvider {
    public static final String AUTHORITY = "app.weltalor.test.documents";
    public static File folder;

    /** Registers the provider over the folder and returns the tree Uri the folder picker would hand back. */
    public static Uri install(File folder) {
        FolderDocumentsProvider.folder = folder;
        Robolectric.setupContentProvider(FolderDocumentsProvider.class, AUTHORITY);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
    }

    private static File file(Uri documentUri) {
        String id = DocumentsContract.getDocumentId(documentUri);
        return id.equals("root") ? folder : new File(folder, id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = file(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        if (file.exists()) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
            row.add(Document.COLUMN_FLAGS, file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
        if (!"android:createDocument".equals(method) || !file(parent).isDirectory()) {
            return null;
        }
        String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
        try {
            // a name taken is made unique, as Android's provider does: "a.mp3", "a (1).mp3" ...
            for (int n = 1; !new File(file(parent), name).createNewFile(); n++) {
                name = extras.getString(Document.COLUMN_DISPLAY_NAME).replaceFirst("(\\.[^.]*)?$", " (" + n + ")$1");
            }
        } catch (IOException e) {
            return null;
        }
        Bundle out = new Bundle();
        out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, name));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
