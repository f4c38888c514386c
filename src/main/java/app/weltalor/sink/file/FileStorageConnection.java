/*
 * Records encoded MP3 audio into a new file inside the storage folder the user picked. addSink
 * creates a timestamped document in the saved folder and opens an output stream on it, which it
 * stores on the FileStorageSink. sendAudio then writes each MP3 chunk to the stream of every
 * CONNECTED sink, and setSinkConnected closes it. A sink only receives audio after addSink has
 * reached CONNECTED. If the file cannot be created, the saved location is reset to null and a
 * toast tells the user that write permission was denied.
 */
package app.weltalor.sink.file;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.Toast;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;

import app.weltalor.storage.AppSettings;

import unnamed.ConnectionState;
import unnamed.SinkBase;
import unnamed.SinkDevice;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

public class FileStorageConnection extends SinkBase {
    @Override
    public void addSink(SinkDevice sink) {
        // Any SinkDevice other than a FileStorageSink fails here with a ClassCastException.
        FileStorageSink s = (FileStorageSink) sink;

        s.setState(ConnectionState.CONNECTING);
        // The name has one-second resolution, since timestampFormat stops at seconds.
        String timestamp = FileStorageSink.timestampFormat.format(new Date());
        try {
            // Null means no folder has been chosen, so the sink goes straight to ERROR with no
            // toast.
            Uri fileStorageUri = AppSettings.getFileStorageLocation();

            if (fileStorageUri != null) {
                Context appContext = WeltaLorApplication.getAppContext();
                // createDocument needs a document URI as parent, so the tree URI is turned into
                // the document URI of the tree's root.
                Uri treeDocumentUri = DocumentsContract.buildDocumentUriUsingTree(fileStorageUri, DocumentsContract.getTreeDocumentId(fileStorageUri));

                String fileName = "WeltaLor-" + timestamp + ".mp3";
                String mimeType = "audio/mpeg";
                Uri newFileUri = null;
                try {
                    newFileUri = DocumentsContract.createDocument(appContext.getContentResolver(), treeDocumentUri, mimeType, fileName);
                } catch (Exception e) {
                    // a failed creation is handled like a missing file below
                }
                // A null URI here covers both a provider returning null and an exception swallowed
                // above.
                if (newFileUri != null) {
                    // If opening the stream throws an IOException, the outer catch sends the sink
                    // to ERROR.
                    s.outputStream = WeltaLorApplication.getAppContext().getContentResolver().openOutputStream(newFileUri);
                    s.setState(ConnectionState.CONNECTED);
                    return;
                } else {
                    fileStorageUri.toString();
                    // With the stored location reset, the next addSink takes the null branch until
                    // a folder is picked again.
                    AppSettings.setFileStorageLocation(null, true);
                    Toast.makeText(WeltaLorApplication.getAppContext(), R.string.toast_permission_write_external_storage_denied, Toast.LENGTH_LONG).show();
                }
            }
        } catch (IOException e) {
            // Nothing to do
        }

        // Reached when no folder is set, when the file could not be created, or after an
        // IOException.
        s.setState(ConnectionState.ERROR);
    }

    @Override
    public void setSinkConnected(SinkDevice sink, boolean shutdown) {
        FileStorageSink s = (FileStorageSink) sink;

        // A failed close still ends in DISCONNECTED, because the exception is swallowed.
        s.setState(ConnectionState.DISCONNECTING);
        if (s.outputStream != null) {
            try {
                s.outputStream.close();
            } catch (IOException e) {
                // Doesn't matter, we're disconnecting anyway
            }
        }
        s.setState(ConnectionState.DISCONNECTED);
    }

    @Override
    public boolean isMuteSupported() {
        // Depends on this connection's own state, not on the sink, whose supportsMute is always
        // false.
        return isInState(ConnectionState.CONNECTED);
    }

    @Override
    public void sendAudio(byte[] data, int dataSize, int type) {
        // Only encoded MP3 (type 4) reaches the file, and only for CONNECTED sinks. Each sink's
        // errors are caught so the loop still reaches the other sinks.
        if (type == 4) {
            for (SinkDevice sink : listeners) {
                FileStorageSink s = (FileStorageSink) sink;
                try {
                    // The state is checked for each sink, so sinks still CONNECTING or in ERROR
                    // are skipped.
                    if (s.state == ConnectionState.CONNECTED) {
                        if (s.outputStream != null) {
                            s.outputStream.write(data, 0, dataSize);
                        } else {
                            s.toString();
                        }
                    }
                } catch (IOException e) {
                    // Only a sink still in CONNECTED moves to ERROR, so a sink whose state changed
                    // during the write keeps its newer state.
                    if (s.state == ConnectionState.CONNECTED) {
                        s.setState(ConnectionState.ERROR);
                    }
                } catch (Exception e) {
                    // Any other exception is swallowed and the sink keeps its current state.
                    Objects.toString(s);
                }
            }
        }
    }

    /**
     * Streams are closed only in setSinkConnected.
     */
    @Override
    public void stop() {
    }
}
