package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.weltalor.WeltaLorApplication;
import app.weltalor.proxy.AudioProxy;
import app.weltalor.sinks.SinkManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import receivers.CastReceiver;
import receivers.FireTvReceiver;
import receivers.StreamFetch;

/** Receivers the cast discovery (CastSink) finds, played through the program's stream server and audio engine. */
@RunWith(RobolectricTestRunner.class)
public class CastSinkTest {

    @Before
    public void loadAudioEngine() {
        try {
            System.load(new File("target/native/libaudioproxy.so").getAbsolutePath());
        } catch (UnsatisfiedLinkError e) {
            if (!String.valueOf(e.getMessage()).contains("already loaded")) throw e;
        }
    }

    @Test
    public void fireTvPlaysTheStreamAndStops() throws Exception {
        // a track name with characters outside ASCII, as a user may set it
        WeltaLorApplication.preferences.edit().putString("defaultTrackName", "Küche – Radio").commit();
        try (FireTvReceiver tv = new FireTvReceiver()) {
            new CastSink(1).addSink("FTV-1", "Fire TV", "127.0.0.1", tv.port());
            SinkDevice sink = SinkManager.findSinkById("FTV-1");
            SinkManager.connectSink(sink);
            await(() -> sink.state == ConnectionState.CONNECTED, () -> "connected; receiver errors " + tv.errors);
            FireTvReceiver.Call call = tv.calls.get(0);
            assertEquals("setMediaSource", call.method);
            assertTrue((String) call.args.get(1), ((String) call.args.get(1)).endsWith("/WeltaLor.WAV"));
            JSONObject media = new JSONObject((String) call.args.get(2));
            assertEquals("Küche – Radio", media.getString("description"));
            assertEquals("audio/wav", media.getString("type"));
            StreamFetch player = tv.player;
            assertPlaysAudio(player);

            SinkManager.disconnectSink(sink, true);
            await(() -> sink.state == ConnectionState.DISCONNECTED && tv.calls.size() == 2 && player.ended, () -> "stopped");
            assertEquals("stop", tv.calls.get(1).method);
            assertTrue(tv.errors.toString(), tv.errors.isEmpty());
            SinkManager.removeSink(sink);
        }
    }

    @Test
    public void chromecastLoadsTheStreamAndStops() throws Exception {
        try (CastReceiver cast = new CastReceiver()) {
            SinkManager.setMetadata(null, null, null); // nothing plays yet: the default now-playing text
            new CastSink(0).addSink("CC-1", "Living room", "127.0.0.1", cast.port());
            SinkDevice sink = SinkManager.findSinkById("CC-1");
            SinkManager.connectSink(sink);
            await(() -> sink.state == ConnectionState.CONNECTED, () -> "connected; receiver errors " + cast.errors + " got " + cast.received);
            assertTrue(cast.loaded.toString(), cast.loaded.path("contentId").asText().endsWith("/WeltaLor.WAV"));
            assertEquals("audio/wav", cast.loaded.path("contentType").asText());
            assertEquals("Live audio", cast.loaded.path("metadata").path("title").asText());
            StreamFetch player = cast.player;
            assertPlaysAudio(player);
            // on connect the stored level (50) is set, and the now-playing text and artwork go to the app's namespace
            await(() -> cast.level == 0.5 && cast.received.stream().anyMatch(m -> m.startsWith("urn:x-cast:app.weltalor ")
                    && m.contains("\"track\":\"Live audio\"")) && cast.received.stream().anyMatch(m -> m.startsWith("urn:x-cast:app.weltalor ")
                    && m.contains("\"artwork\":\"http")), () -> "volume, metadata and artwork; errors " + cast.errors + " got " + cast.received);

            SinkManager.disconnectSink(sink, true);
            await(() -> sink.state == ConnectionState.DISCONNECTED && cast.sessionId == null && player.ended, () -> "stopped");
            assertTrue(cast.errors.toString(), cast.errors.isEmpty());
            SinkManager.removeSink(sink);
        }
    }

    /** Feeds PCM to the audio engine until the receiver's player holds the WAV header and that PCM. */
    private static void assertPlaysAudio(StreamFetch player) throws InterruptedException {
        byte[] pcm = new byte[4096];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i * 7 + 1);
        long deadline = System.currentTimeMillis() + 5000;
        while (player.body().length < 44 + 3 * pcm.length && System.currentTimeMillis() < deadline) {
            AudioProxy.transfer(pcm, pcm.length, 44100);
            Thread.sleep(5);
        }
        byte[] body = player.body();
        assertTrue(player.status, player.status.contains(" 200 "));
        assertEquals("audio/wav", player.headers.get("content-type"));
        assertEquals("RIFF", new String(body, 0, 4, StandardCharsets.US_ASCII));
        assertArrayEquals(pcm, Arrays.copyOfRange(body, 44, 44 + pcm.length));
    }

    private static void await(BooleanSupplier condition, Supplier<String> what) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting: " + what.get(), System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
