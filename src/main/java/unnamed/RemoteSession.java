package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.weltalor.proxy.AudioProxy;

/**
 * The capture loop of the microphone (recording source 1) and native (3, see PairingHttp)
 * modes: 16-bit stereo PCM at 44.1 kHz, block by block into AudioProxy.
 */
public final class RemoteSession {
    public static final int SAMPLE_RATE = 44100;
    public static volatile AudioRecord record;

    public static int bufferSize() {
        return Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT), 4096);
    }

    /**
     * Records from the microphone until the thread is interrupted or close is called.
     */
    public static void start() {
        capture(new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize()));
    }

    public static void capture(AudioRecord audioRecord) {
        record = audioRecord;
        try {
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord could not be initialized!");
            }
            audioRecord.startRecording();
            byte[] buffer = new byte[bufferSize()];
            int read;
            while (!Thread.currentThread().isInterrupted() && record == audioRecord && (read = audioRecord.read(buffer, 0, buffer.length)) > 0) {
                AudioProxy.transfer(buffer, read, SAMPLE_RATE);
            }
        } finally {
            record = null;
            audioRecord.release();
        }
    }

    /**
     * Ends the capture loop: a blocked read returns once recording stops.
     */
    public static void close() {
        AudioRecord current = record;
        record = null;
        if (current != null) {
            try {
                current.stop();
            } catch (IllegalStateException ignored) {
                // already stopped or released by the loop
            }
        }
    }
}
