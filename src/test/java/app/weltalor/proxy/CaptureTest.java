package app.weltalor.proxy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;

import app.weltalor.services.NotificationServiceTest;
import app.weltalor.sinks.SinkManager;
import app.weltalor.storage.AppSettings;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import receivers.RaopReceiver;
import unnamed.AirPlaySink;
import unnamed.ConnectionState;

/** The engine's own capture: the microphone's audio reaches a connected receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureTest.Microphone.class)
public class CaptureTest {

    /**
     * The microphone: a device's minimum buffer size (Robolectric's, 22050 bytes, is no whole number
     * of 4-byte frames, which AudioRecord refuses) and 16-bit stereo PCM read in real time.
     */
    @Implements(AudioRecord.class)
    public static class Microphone {
        static final AtomicInteger reads = new AtomicInteger();

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 3528;
        }

        @Implementation
        protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
            try {
                Thread.sleep(size / 4 * 1000L / 44100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            reads.incrementAndGet();
            return size;
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void microphoneReachesAirPlayReceiver() throws Exception {
        try {
            System.load(new File("target/native/libaudioproxy.so").getAbsolutePath());
        } catch (UnsatisfiedLinkError e) {
            if (!String.valueOf(e.getMessage()).contains("already loaded")) throw e;
        }
        NotificationServiceTest.registerEngineMonitor();
        AppSettings.setRecordingSource(1);
        shadowOf(Looper.getMainLooper()).idle(); // the change of source disconnects all first
        try (RaopReceiver receiver = new RaopReceiver()) {
            SinkManager.virtualDevicesPrefs.edit().putString("AirPlaymic", "Mic~" + receiver.port()
                    + "~127.0.0.1~false~false~false~false~false").commit();
            SinkManager.refreshSinksOfType(AirPlaySink.class);
            AirPlaySink sink = (AirPlaySink) SinkManager.findSinkById("mic");
            SinkManager.connectSink(sink);
            await(() -> sink.state == ConnectionState.CONNECTED);
            await(() -> receiver.audioPackets.get() >= 20 && Microphone.reads.get() >= 20);

            SinkManager.disconnectSink(sink, true);
            await(() -> sink.state == ConnectionState.DISCONNECTED && AudioProxy.workerThread == null);
            SinkManager.virtualDevicesPrefs.edit().remove("AirPlaymic").commit();
            SinkManager.removeSink(sink);
        }
    }
}
