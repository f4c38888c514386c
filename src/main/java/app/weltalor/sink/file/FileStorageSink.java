/*
 * Describes the file-recording sink. It names FileStorageConnection as the class that drives it,
 * holds the output stream that connection opens, writes and closes, and shares the timestamp
 * format used for file names. It supports neither mute nor volume and ignores the send calls,
 * since audio reaches the file only through the connection.
 */
package app.weltalor.sink.file;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;

import unnamed.SinkDevice;

import java.io.OutputStream;
import java.text.SimpleDateFormat;

public class FileStorageSink extends SinkDevice {
    public static final String SINK_PREFIX = "FileStorage";
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * Null until addSink opens a file, and assigned only by FileStorageConnection.
     */
    public OutputStream outputStream;

    public FileStorageSink() {
        super(SINK_PREFIX);
        // The application context must already exist when a sink is built, because the alias comes
        // from a string resource.
        this.defaultAlias = WeltaLorApplication.getAppContext().getString(R.string.sink_name_filestorage);
    }

    @Override
    public Class getSinkClass() {
        return FileStorageConnection.class;
    }

    @Override
    public String getPrefix() {
        return SINK_PREFIX;
    }

    @Override
    public boolean supportsMute() {
        return false;
    }

    @Override
    public boolean supportsVolumeCommand() {
        return false;
    }

    @Override
    public void sendMute(boolean outMute) {
    }

    @Override
    public void sendVolume(int outPercent) {
    }

    @Override
    public void sendArtwork(byte[] data) {
        // Do nothing, data is processed by the Connection instead
    }

    @Override
    public void sendMetadata(String artist, String album, String title) {
        // Do nothing
    }

    @Override
    public boolean isSupported() {
        return false;
    }
}
