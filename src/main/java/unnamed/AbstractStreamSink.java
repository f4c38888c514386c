package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;

import app.weltalor.util2.IcyMetadataOutputStream;

/**
 * A sink fed from its own local server socket, whose URL is handed to the device in configure.
 * outputStream carries the stream.
 */
public abstract class AbstractStreamSink extends SinkDevice {

    public static final int DEFAULT_FLAGS = 0;
    public AudioFormat format = null;
    public OutputStream outputStream = null;
    public boolean bufferAllocated = false;
    public volatile Socket socket;
    public Timer timer = null;
    public ServerSocket serverSocket = null;

    public AbstractStreamSink(String sinkId) {
        super(sinkId);
    }

    public abstract AudioFormat getFormat();

    /**
     * LPCM and WAV carry raw PCM; MP3 is compressed.
     */
    @Override
    public boolean isSupported() {
        return this.getFormat() == AudioFormat.LPCM || this.getFormat() == AudioFormat.WAV;
    }

    public abstract boolean configure(String dataURL, String coverURL, String title, String subtitle, AudioFormat format);

    public abstract void release();

    public abstract float getBufferSeconds();

    /**
     * Does nothing: stream sinks receive audio through StreamServer.sendAudio.
     */
    @Override
    public void sendArtwork(byte[] data) throws IOException {
    }

    @Override
    public void sendMetadata(String artist, String album, String title) throws IOException {
        // Only ICY streams carry metadata; other outputs skip it silently.
        if (outputStream != null && outputStream instanceof IcyMetadataOutputStream) {
            ((IcyMetadataOutputStream) outputStream).setMetaData(album + " - " + artist + " - " + title);
        }
    }

    // writes silence for the buffer time plus the configured delay before the first audio data
    public void fillAdditionalBuffer() {
        if (!bufferAllocated) {
            if (format == AudioFormat.WAV || format == AudioFormat.LPCM) {
                // Example: 0.5 s buffer + 0.25 s delay = 0.75 s -> 33075 frames x 4 bytes (16-bit
                // stereo) = 132300 zero bytes, written in chunks of at most 8192. Truncating
                // before x4 keeps the total frame-aligned.
                float seconds = getBufferSeconds() + getDeviceDelay();

                if (seconds > 0) {
                    int nullSamples = (int) (seconds * 44100.0F) * 4;

                    while (nullSamples > 0) {
                        try {
                            int writeSize = Math.min(nullSamples, 8192);
                            byte[] nullData = new byte[writeSize];
                            outputStream.write(nullData, 0, writeSize);
                            nullSamples -= writeSize;
                        } catch (IOException ioe) {
                            // A failed write stops padding. bufferAllocated is still set below, so
                            // padding is never retried.
                            break;
                        }
                    }
                }
            }
            bufferAllocated = true;
        }
    }
}
