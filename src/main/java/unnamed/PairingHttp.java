package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import app.weltalor.WeltaLorApplication;

/**
 * Native mode (recording source 3): captures what other apps play through the MediaProjection
 * the user consented to (START_NATIVE_RECORDING carries the consent) and runs RemoteSession's
 * capture loop on it.
 */
public final class PairingHttp {
    public static volatile MediaProjection projection;

    public static void start(Intent captureIntent) {
        int resultCode = captureIntent.getIntExtra("app.weltalor.BROADCAST_ACTION_EXTRA_RESULT_CODE", Activity.RESULT_CANCELED);
        Intent consent = captureIntent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (consent == null) {
            throw new IllegalStateException("No MediaProjection consent!");
        }
        MediaProjectionManager manager = (MediaProjectionManager) WeltaLorApplication.getAppContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        MediaProjection current = manager.getMediaProjection(resultCode, consent);
        if (current == null) {
            throw new IllegalStateException("MediaProjection not granted!");
        }
        projection = current;
        AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(current)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build();
        AudioRecord record = new AudioRecord.Builder()
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(RemoteSession.SAMPLE_RATE)
                        .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
                        .build())
                .setBufferSizeInBytes(RemoteSession.bufferSize())
                .setAudioPlaybackCaptureConfig(config)
                .build();
        RemoteSession.capture(record);
    }

    /**
     * Ends the MediaProjection (the capture loop itself is ended by RemoteSession.close) and
     * tells NotificationService to leave its media projection state.
     */
    public static void shutdown() {
        MediaProjection current = projection;
        projection = null;
        if (current != null) {
            current.stop();
        }
        Intent release = new Intent("app.weltalor.action.RELEASE_MEDIA_PROJECTION");
        BroadcastHelper.send(release, release);
    }
}
