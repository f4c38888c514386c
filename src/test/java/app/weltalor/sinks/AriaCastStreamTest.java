package app.weltalor.sinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.weltalor.StreamControlTest;
import app.weltalor.proxy.AudioProxy;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import receivers.AriaCastReceiver;
import unnamed.AriaCastSink;
import unnamed.ConnectionState;
import unnamed.DiscoveryHelper;

/**
 * An AriaCast receiver (the stand-in on 127.0.0.1) answers the discovery probe, is connected, gets the
 * native engine's raw PCM as WebSocket frames, the sink's stored volume on its control socket and the
 * now-playing metadata by HTTP POST.
 */
@RunWith(RobolectricTestRunner.class)
public class AriaCastStreamTest {
    @Test
    public void discoveredReceiverGetsPcmFramesAndVolume() throws Exception {
        AirPlayStreamTest.loadEngine();
        StreamControlTest.settle(); // the start's discovery restarts are done before the sink is added
        try (AriaCastReceiver receiver = new AriaCastReceiver("Stand-in Speaker");
             DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // the discovery's probe and the receiver's answer, sent here to the stand-in's own port
            byte[] discover = "DISCOVER_AUDIOCAST".getBytes(StandardCharsets.UTF_8);
            probe.setSoTimeout(5000);
            probe.send(new DatagramPacket(discover, discover.length, InetAddress.getLoopbackAddress(), receiver.discoveryPort()));
            DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
            probe.receive(answer);
            DiscoveryHelper.handleResponse(answer);

            AriaCastSink sink = (AriaCastSink) SinkManager.findSinkById("127.0.0.1:" + receiver.port());
            try {
                assertEquals("Stand-in Speaker", sink.getAlias());
                SinkManager.connectSink(sink);
                AirPlayStreamTest.await("CONNECTED", () -> sink.state == ConnectionState.CONNECTED);
                AirPlayStreamTest.await("stored volume 50", () -> receiver.volume == 50);

                AudioProxy.transfer(new byte[3840 * 3], 3840 * 3, 48000);
                AirPlayStreamTest.await("3 PCM frames", () -> receiver.audioFrames.size() == 3);
                assertEquals(3840, receiver.audioFrames.get(0).length);
                AirPlayStreamTest.await("metadata and artwork URL", () -> receiver.metadata.size() == 2);
                assertEquals(SinkManager.trackTitle, receiver.metadata.get(0).path("title").asText());
            } finally {
                SinkManager.disconnectSink(sink, true);
                AirPlayStreamTest.await("DISCONNECTED", () -> sink.state == ConnectionState.DISCONNECTED);
                SinkManager.removeSink(sink);
            }
        }
    }
}
