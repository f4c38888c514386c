package app.weltalor.sinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.weltalor.proxy.AudioProxy;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import receivers.AirPlay2Receiver;
import unnamed.AirPlaySink;
import unnamed.ConnectionState;
import unnamed.DispatchRunnable;
import unnamed.PeerState;
import unnamed.SharedPtpSender;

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

    /** One peer's sends keep failing: the others still get Sync and Follow_Up every 125 ms. */
    @Test
    public void ptpRoundsGoOnWhileOnePeerFails() throws Exception {
        InetAddress failing = InetAddress.getByName("127.0.0.2");
        AtomicInteger syncs = new AtomicInteger(), followUps = new AtomicInteger();
        try (DatagramSocket socket = new DatagramSocket() {
            @Override
            public void send(DatagramPacket packet) throws IOException {
                if (packet.getAddress().equals(failing)) {
                    throw new IOException("Network is unreachable");
                }
                String type = SharedPtpSender.messageTypeName(packet.getData());
                (type.equals("Sync") ? syncs : type.equals("Follow_Up") ? followUps : new AtomicInteger()).incrementAndGet();
            }
        }) {
            AirPlaySink sink = new AirPlaySink("ptp");
            SharedPtpSender sender = new SharedPtpSender(sink, socket, socket, 1L);
            sender.peers.put("healthy", new PeerState(sink, InetAddress.getByName("127.0.0.1"), System.currentTimeMillis()));
            sender.peers.put("failing", new PeerState(sink, failing, System.currentTimeMillis()));
            sender.running.set(true);
            Thread loop = new Thread(new DispatchRunnable(2, sender));
            loop.start();
            Thread.sleep(600);
            sender.running.set(false);
            loop.join();
            assertTrue("syncs " + syncs, syncs.get() >= 3 && syncs.get() <= 8);
            assertTrue("follow-ups " + followUps, followUps.get() >= syncs.get() - 1);
        }
    }
}
