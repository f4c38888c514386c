package app.weltalor.sinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.weltalor.proxy.AudioProxy;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import receivers.RaopReceiver;
import unnamed.AirPlaySink;
import unnamed.ConnectionState;

/**
 * A saved AirPlay receiver (the stand-in on 127.0.0.1) is connected over RAOP, gets ALAC audio from the
 * native engine, a volume change and, on disconnect, a TEARDOWN.
 */
@RunWith(RobolectricTestRunner.class)
public class AirPlayStreamTest {
    private static boolean engineLoaded;

    static void loadEngine() {
        if (engineLoaded) return;
        try {
            System.load(new File("target/native/libaudioproxy.so").getAbsolutePath());
        } catch (UnsatisfiedLinkError e) {
            if (!String.valueOf(e.getMessage()).contains("already loaded")) throw e;
        }
        engineLoaded = true;
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
        }
    }

    @Test
    public void streamsAlacToSavedReceiverAndTearsDown() throws Exception {
        loadEngine();
        try (RaopReceiver receiver = new RaopReceiver()) {
            // as "Add AirPlay receiver" stores it: alias~port~address~protected~artwork~metadata~encryption~rtspAuthSetup
            SinkManager.virtualDevicesPrefs.edit().putString("AirPlaystandin", "Stand-in~" + receiver.port()
                    + "~127.0.0.1~false~false~false~false~false").commit();
            SinkManager.refreshSinksOfType(AirPlaySink.class);
            AirPlaySink sink = (AirPlaySink) SinkManager.findSinkById("standin");
            try {
                SinkManager.connectSink(sink);
                await("CONNECTED", () -> sink.state == ConnectionState.CONNECTED);
                assertTrue(receiver.methods.toString(), receiver.methods.containsAll(List.of("ANNOUNCE", "SETUP", "RECORD")));
                assertTrue(receiver.sdp, receiver.sdp.contains("a=rtpmap:96 AppleLossless"));

                // the capture feeds a packet's worth at a time; the engine's ALAC output is switched on with the connect
                await("10 audio packets", () -> {
                    AudioProxy.transfer(new byte[352 * 4], 352 * 4, 44100);
                    return receiver.audioPackets.get() >= 10;
                });

                sink.setVolume(70);
                await("volume -9 dB", () -> receiver.parameters.contains("volume: -9.000000"));

                SinkManager.disconnectSink(sink, true);
                await("DISCONNECTED", () -> sink.state == ConnectionState.DISCONNECTED);
                await("TEARDOWN", () -> receiver.methods.contains("TEARDOWN"));
                int received = receiver.audioPackets.get();
                AudioProxy.transfer(new byte[352 * 4], 352 * 4, 44100);
                Thread.sleep(200);
                assertEquals(received, receiver.audioPackets.get());
            } finally {
                SinkManager.virtualDevicesPrefs.edit().remove("AirPlaystandin").commit();
                SinkManager.removeSink(sink);
            }
        }
    }
}
