package app.weltalor.sink.file;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.Toast;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;

import app.weltalor.sink.base.Sink;
import app.weltalor.sink.base.Transport;

import b.k.a.b_2;
import app.weltalor.storage.a_2;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

/**
 * Creates one timestamped .mp3 document per connect and writes audio chunks into it.
 */
public class FileStorageConnection extends Transport {
    @Override
    public void connect(Sink sink) {
        FileStorageSink s = (FileStorageSink) sink;

        s.setState(Sink.State.CONNECTING);
        // The timestamp only goes down to seconds, so two connects in the same second ask for the
        // same file name.
        String timestamp = FileStorageSink.timestampFormat.format(new Date());
        try {
            // A null URI skips straight to ERROR without a toast.
            Uri fileStorageUri = a_2.a();

            if (fileStorageUri != null) {
                Context appContext = WeltaLorApplication.getAppContext();
                // Turns the tree URI into the document URI of the tree's root.
                Uri treeDocumentUri = DocumentsContract.buildDocumentUriUsingTree(fileStorageUri, DocumentsContract.getTreeDocumentId(fileStorageUri));
                b_2 fileStorageDir = new b_2(null, appContext, treeDocumentUri);

                String fileName = "WeltaLor-" + timestamp + ".mp3";
                String mimeType = "audio/mpeg";
                Uri newFileUri = null;
                try {
                    newFileUri = DocumentsContract.createDocument(fileStorageDir.a.getContentResolver(), fileStorageDir.b, mimeType, fileName);
                } catch (Exception e) {
                    // a failed creation is handled like a missing file below
                }
                b_2 newAudioFile = newFileUri != null ? new b_2(fileStorageDir, fileStorageDir.a, newFileUri) : null;

                if (newAudioFile != null) {
                    // An IOException while opening the stream ends in ERROR. CONNECTED is set only
                    // after the stream is open.
                    s.outputStream = WeltaLorApplication.getAppContext().getContentResolver().openOutputStream(newAudioFile.b);
                    s.setState(Sink.State.CONNECTED);
                    return;
                } else {
                    fileStorageUri.toString();
                    a_2.h(null, true);
                    // When creation throws or returns nothing, this shows the write-permission
                    // toast and then falls through to ERROR.
                    Toast.makeText(WeltaLorApplication.getAppContext(), R.string.toast_permission_write_external_storage_denied, Toast.LENGTH_LONG).show();
                }
            }
        } catch (IOException e) {
            // Nothing to do
        }

        // Every path ends here except a successful open.
        s.setState(Sink.State.ERROR);
    }

    @Override
    public void disconnect(Sink sink, boolean shutdown) {
        FileStorageSink s = (FileStorageSink) sink;

        s.setState(Sink.State.DISCONNECTING);
        if (s.outputStream != null) {
            try {
                s.outputStream.close();
            } catch (IOException e) {
                // Doesn't matter, we're disconnecting anyway
            }
        }
        s.setState(Sink.State.DISCONNECTED);
    }

    @Override
    public boolean hasMp3Clients() {
        // The file counts as an MP3 client only while this transport is CONNECTED.
        return isInState(Sink.State.CONNECTED);
    }

    @Override
    public void writeData(byte[] data, int dataSize, boolean isSilence, boolean trueAudio) {
        // Only true audio reaches the file, and only for CONNECTED sinks. Each sink's errors are
        // swallowed so the loop still reaches the other sinks.
        if (trueAudio) {
            for (FileStorageSink s : sinks) {
                try {
                    if (s.state == Sink.State.CONNECTED) {
                        if (s.outputStream != null) {
                            s.outputStream.write(data, 0, dataSize);
                        } else {
                            s.toString();
                        }
                    }
                } catch (IOException e) {
                    if (s.state == Sink.State.CONNECTED) {
                        s.toString();
                    }
                } catch (Exception e) {
                    Objects.toString(s);
                }
            }
        }
    }

    @Override
    public void release() {
    }
}
