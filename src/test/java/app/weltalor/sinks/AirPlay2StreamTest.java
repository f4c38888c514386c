package app.weltalor.sinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.weltalor.proxy.AudioProxy;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import receivers.AirPlay2Receiver;
import unnamed.AirPlaySink;
import unnamed.ConnectionState;

/**
 * An AirPlay 2 receiver (the stand-in) is connected: transient pairing, sealed RTSP, SETUP of the event channel
 * and of the audio stream; it gets sealed ALAC packets, and the event it sends gets its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AirPlay2StreamTest {
    @Test
    public void pairsTransientlyStreamsAndAnswersEvent() throws Exception {
        AirPlayStreamTest.loadEngine();
        try (AirPlay2Receiver receiver = new AirPlay2Receiver()) {
            SinkManager.virtualDevicesPrefs.edit().putString("AirPlaystandin2", "Stand-in 2~" + receiver.port()
                    + "~127.0.0.1~false~false~false~false~false").commit();
            SinkManager.refreshSinksOfType(AirPlaySink.class);
            AirPlaySink sink = (AirPlaySink) SinkManager.findSinkById("standin2");
            // as discovery sets it from the receiver's AirPlay 2 features
            sink.airplay2Ready = true;
            try {
                SinkManager.connectSink(sink);
                AirPlayStreamTest.await("CONNECTED", () -> sink.state == ConnectionState.CONNECTED);
                assertTrue(receiver.methods.toString(), receiver.methods.containsAll(List.of("/pair-setup", "SETUP", "RECORD")));
                AirPlayStreamTest.await("10 audio packets", () -> {
                    AudioProxy.transfer(new byte[352 * 4], 352 * 4, 44100);
                    return receiver.audioPackets.get() >= 10;
                });
                AirPlayStreamTest.await("the event's answer", () -> receiver.eventAnswer != null);
                assertEquals("RTSP/1.0 200 OK CSeq 1", receiver.eventAnswer);
            } finally {
                SinkManager.disconnectSink(sink, true);
                AirPlayStreamTest.await("DISCONNECTED", () -> sink.state == ConnectionState.DISCONNECTED);
                SinkManager.virtualDevicesPrefs.edit().remove("AirPlaystandin2").commit();
                SinkManager.removeSink(sink);
            }
        }
    }
}
