/*
 * Reads and writes app settings kept in WeltaLorApplication.preferences: the recording source and
 * the file-storage folder, each sending app broadcasts when changed. getFileStorageLocation
 * re-checks the saved folder on every read. If it is not writable, it shows a toast and clears it
 * through setFileStorageLocation, which then sends its restart and change broadcasts. The class
 * also holds helpers that clear unreadable Bundles, validate a two-key saved-state Bundle, test
 * whether app tracing is on (caching reflection results in the static fields), and build a path
 * animator.
 */
package app.weltalor.storage;

import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Trace;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Property;
import android.widget.Toast;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;

import common.enums.util.RecordingSourceConverter;
import common.io.util.IoUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

public final class AppSettings {
    /**
     * Value of Trace.TRACE_TAG_APP, read by reflection the first time isTraceEnabled falls back to
     * reflection.
     */
    public static long traceTag;
    /**
     * Cached Trace.isTagEnabled(long); once set, isTraceEnabled skips Trace.isEnabled and calls
     * this directly.
     */
    public static Method traceTagEnabledMethod;

    /**
     * Any exception from the key lookup is taken to mean the contents cannot be read, so the
     * bundle is emptied and true returned; null and readable bundles give false.
     */
    public static boolean resetCorruptBundle(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        try {
            bundle.containsKey(null);
            return false;
        } catch (Exception e) {
            bundle.clear();
            return true;
        }
    }

    /**
     * Same check as resetCorruptBundle: an exception on lookup clears the bundle and returns true.
     */
    public static boolean scrubCorruptBundle(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        try {
            bundle.containsKey(null);
            return false;
        } catch (Exception e) {
            bundle.clear();
            return true;
        }
    }

    public static int getRecordingSource() {
        // A missing preference falls back to the name "RSC", which the converter maps to its int
        // source value.
        String name = WeltaLorApplication.preferences.getString("recordingSource", "RSC");
        return RecordingSourceConverter.app$weltalor$settings$RecordingSource$s$valueOf(name);
    }

    public static void setFileStorageLocation(Uri uri, boolean onlyIfChanged) {
        boolean notify;
        // Without onlyIfChanged the change broadcasts always go out; with it they go out only if
        // the stored location actually differs.
        if (!onlyIfChanged || Objects.equals(getFileStorageLocation(), uri)) {
            notify = !onlyIfChanged;
        } else {
            notify = true;
        }
        WeltaLorApplication.preferences.edit().putString("fileStorageLocation", uri != null ? uri.toString() : null).commit();
        if (notify) {
            // Clearing the location also turns file storage off and asks for discovery to restart
            // for sinks with the "FileStorage" prefix.
            if (uri == null) {
                WeltaLorApplication.preferences.edit().putBoolean("enableFileStorage", false).commit();
                Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_RESTART_DISCOVERY");
                intent.putExtra("BROADCAST_ACTION_EXTRA_SINK_PREFIX", "FileStorage");
                WeltaLorApplication.getAppContext().sendBroadcast(intent);
            }
            WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_FILE_STORAGE_CHANGED"));
        }
    }

    public static void setRecordingSource(int source) {
        boolean changed = false;
        // Compare before storing, because after the write the old value is gone.
        if (getRecordingSource() != source) {
            changed = true;
        }
        WeltaLorApplication.preferences.edit().putString("recordingSource", RecordingSourceConverter.toName(source)).commit();
        if (changed) {
            // On a real change the disconnect is sent first, then mic confirmation is reset so it
            // must be given again for the new source.
            WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT"));
            WeltaLorApplication.preferences.edit().putBoolean("hasConfirmedMicActive", false).commit();
            WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_AUDIO_SOURCE_CHANGED"));
            WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS"));
        }
    }

    public static Uri getFileStorageLocation() {
        String stored = WeltaLorApplication.preferences.getString("fileStorageLocation", null);
        if (stored != null) {
            // The stored string is a document-tree URI; its root document URI is what gets checked
            // for permission and metadata.
            Uri treeUri = Uri.parse(stored);
            Context appContext = WeltaLorApplication.getAppContext();
            Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
            boolean writable;
            // A read-only grant counts as unusable.
            if (appContext.checkCallingOrSelfUriPermission(documentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                String mimeType;
                ContentResolver mimeResolver = appContext.getContentResolver();
                Cursor query = null;
                try {
                    // Query failures or an empty cursor leave mimeType null, which makes the
                    // folder count as not writable.
                    query = mimeResolver.query(documentUri, new String[]{"mime_type"}, null, null, null);
                    if (query.moveToFirst() && !query.isNull(0)) {
                        mimeType = query.getString(0);
                    } else {
                        mimeType = null;
                    }
                } catch (Exception e) {
                    mimeType = null;
                } finally {
                    IoUtils.closeQuietly(query);
                }
                long flags = 0;
                ContentResolver contentResolver = appContext.getContentResolver();
                Cursor cursor = null;
                try {
                    // If the query fails, flags stays 0, so only the mime type can no longer
                    // qualify it.
                    cursor = contentResolver.query(documentUri, new String[]{"flags"}, null, null, null);
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        flags = cursor.getLong(0);
                    }
                } catch (Exception e2) {
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
                // Only the low 32 bits are used; every Document flag tested here fits in them.
                int flagBits = (int) flags;
                // Writable if the document supports delete, is a directory supporting create, or supports write.
                writable = !TextUtils.isEmpty(mimeType) && ((flagBits & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) != 0
                        || ("vnd.android.document/directory".equals(mimeType) && (flagBits & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE) != 0)
                        || (!TextUtils.isEmpty(mimeType) && (flagBits & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0));
            } else {
                writable = false;
            }
            if (writable) {
                return treeUri;
            }
            Toast.makeText(WeltaLorApplication.getAppContext(), R.string.toast_permission_write_external_storage_denied, Toast.LENGTH_LONG).show();
            // onlyIfChanged is false here, so the broadcasts always go out and file storage is
            // disabled.
            setFileStorageLocation(null, false);
        }
        return null;
    }

    public static boolean isValidSavedState(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        if (!bundle.containsKey("com.yourcompany.yourcondition.extra.BOOLEAN_STATE")) {
            return false;
        }
        if (!bundle.containsKey("com.yourcompany.yourcondition.extra.INT_VERSION_CODE")) {
            return false;
        }
        // Exactly two keys are allowed; any extra key makes the state invalid.
        if (2 != bundle.keySet().size()) {
            return false;
        }
        // Reading with opposite defaults returns different values when the key holds some other
        // type (Bundle returns the default then), so this rejects a mistyped value.
        if (bundle.getBoolean("com.yourcompany.yourcondition.extra.BOOLEAN_STATE", true) != bundle.getBoolean("com.yourcompany.yourcondition.extra.BOOLEAN_STATE", false)) {
            return false;
        }
        // The same opposite-default test, here for an int.
        if (bundle.getInt("com.yourcompany.yourcondition.extra.INT_VERSION_CODE", 0) != bundle.getInt("com.yourcompany.yourcondition.extra.INT_VERSION_CODE", 1)) {
            return false;
        }
        return true;
    }

    public static boolean isTraceEnabled() {
        try {
            if (traceTagEnabledMethod == null) {
                // Trace.isEnabled does not exist on older platforms; the resulting
                // NoSuchMethodError or NoClassDefFoundError falls through to the reflective path.
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError e) {
        } catch (NoClassDefFoundError e2) {
        }
        try {
            if (traceTagEnabledMethod == null) {
                traceTag = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                traceTagEnabledMethod = Trace.class.getMethod("isTagEnabled", new Class[]{Long.TYPE});
            }
            return ((Boolean) traceTagEnabledMethod.invoke(null, new Object[]{Long.valueOf(traceTag)})).booleanValue();
        } catch (Exception e3) {
            // Missing fields or methods and access failures mean tracing is treated as off; only
            // an exception thrown by isTagEnabled itself is passed on, unchecked.
            if (!(e3 instanceof InvocationTargetException)) {
                return false;
            }
            Throwable cause = e3.getCause();
            if (cause instanceof RuntimeException) {
                throw ((RuntimeException) cause);
            }
            throw new RuntimeException(cause);
        }
    }

    public static <T> ObjectAnimator createPathAnimator(T target, Property<T, PointF> property, Path path) {
        // With a null converter, the property is set to each PointF along the path as the
        // animation runs.
        return ObjectAnimator.ofObject(target, property, null, path);
    }
}
