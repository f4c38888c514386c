package app.weltalor.sinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.sinks.samsung.SamsungSink;
import app.weltalor.discovery.SamsungDiscovery;
import app.weltalor.services.NotificationListenerService;

import com.apple.dnssd.TXTRecord;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import receivers.SamsungTvReceiver;
import unnamed.ConnectionState;

/**
 * A Samsung TV (the stand-in on 127.0.0.1), as its DNS-SD answer is resolved, is connected: its default media
 * player is started with the program's stream URL and plays it; a volume change reaches it, and a disconnect
 * stops the player.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungStreamTest {

    /** Waits up to 10 s, running what the SDK posts to the main thread meanwhile. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resolvedTvPlaysStreamUrl() throws Exception {
        AirPlayStreamTest.loadEngine();
        // the notification listener, bound as Android binds it when a sink connects
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(NotificationListenerService.serviceComponent,
                Robolectric.buildService(NotificationListenerService.class).create().get().onBind(new Intent("app.weltalor.services.BROADCAST_ACTION_BIND_NOTIFICATION_LISTENER_SERVICE")));
        try (SamsungTvReceiver tv = new SamsungTvReceiver("[TV] Stand-in")) {
            TXTRecord txt = new TXTRecord();
            tv.txt().forEach(txt::set);
            new SamsungDiscovery().serviceResolved(null, 0, 0, "[TV] Stand-in._samsungmsf._tcp.local.", "127.0.0.1", tv.port(), txt);
            SamsungSink sink = (SamsungSink) SinkManager.findSinkById(tv.id);
            try {
                assertEquals("[TV] Stand-in", sink.getAlias());
                SinkManager.connectSink(sink);
                await("CONNECTED", () -> sink.state == ConnectionState.CONNECTED);
                assertTrue(tv.playUrl, tv.playUrl.endsWith(":" + sink.serverSocket.getLocalPort() + "/WeltaLor.WAV"));
                assertEquals("GET /WeltaLor.WAV", tv.streamRequest);
                await("stream answer", () -> tv.streamStatus != null);
                assertTrue(tv.streamStatus, tv.streamStatus.startsWith("HTTP/1.1 200"));

                sink.setVolume(35);
                await("setVolume:35", () -> tv.volume == 35);
            } finally {
                SinkManager.disconnectSink(sink, true);
                await("DISCONNECTED", () -> sink.state == ConnectionState.DISCONNECTED);
                SinkManager.removeSink(sink);
            }
            await("player stopped", () -> !tv.running);
        }
    }
}
