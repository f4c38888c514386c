package app.weltalor.sink.base;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;

import app.weltalor.util2.IcyMetadataOutputStream;

/**
 * A sink fed from its own local server socket, whose URL is handed to the device in startPlayback.
 * output carries the stream.
 */
public abstract class StreamSink extends Sink {

    public static final int DEFAULT_FLAGS = 0;
    public StreamFormat format = null;
    public OutputStream output = null;
    public boolean headerSent = false;
    public volatile Socket socket;
    public Timer timeoutTimer = null;
    public ServerSocket serverSocket = null;

    public StreamSink(String sinkId) {
        super(sinkId);
    }

    public abstract StreamFormat getFormat();

    /**
     * LPCM and WAV carry raw PCM; MP3 is compressed.
     */
    public boolean isUncompressed() {
        return this.getFormat() == StreamFormat.LPCM || this.getFormat() == StreamFormat.WAV;
    }

    public abstract boolean startPlayback(String dataURL, String coverURL, String title, String subtitle, StreamFormat format);

    public abstract void stopPlayback();

    public abstract float getBufferSeconds();

    /**
     * Does nothing: stream sinks receive audio through StreamTransport.writeData.
     */
    public void writeAudio(byte[] data) throws IOException {
    }

    public void sendMetadata(String title, String artist, String album) throws IOException {
        // Only ICY streams carry metadata; other outputs skip it silently.
        if (output != null && output instanceof IcyMetadataOutputStream) {
            this.toString();
            ((IcyMetadataOutputStream) output).setMetaData(album + " - " + artist + " - " + title);
        }
    }

    // writes silence for the buffer time plus the configured delay before the first audio data
    public void padSilence() {
        if (!headerSent) {
            if (format == StreamFormat.WAV || format == StreamFormat.LPCM) {
                // Example: 0.5 s buffer + 0.25 s delay = 0.75 s -> 33075 frames x 4 bytes (16-bit
                // stereo) = 132300 zero bytes, written in chunks of at most 8192. Truncating
                // before x4 keeps the total frame-aligned.
                float seconds = getBufferSeconds() + getDelay();

                if (seconds > 0) {
                    this.toString();
                    int nullSamples = (int) (seconds * 44100.0F) * 4;
                    this.toString();

                    while (nullSamples > 0) {
                        try {
                            int writeSize = Math.min(nullSamples, 8192);
                            byte[] nullData = new byte[writeSize];
                            output.write(nullData, 0, writeSize);
                            nullSamples -= writeSize;
                        } catch (IOException ioe) {
                            // A failed write stops padding. headerSent is still set below, so
                            // padding is never retried.
                            break;
                        }
                    }
                }
            }
            headerSent = true;
        }
    }

    public enum StreamFormat {
        LPCM("audio/L16;rate=44100;channels=2"),
        MP3("audio/mpeg"),
        WAV("audio/wav");

        public final String mimeType;

        StreamFormat(String mimeType) {
            this.mimeType = mimeType;
        }

        @Override
        public String toString() {
            return mimeType;
        }
    }
}
