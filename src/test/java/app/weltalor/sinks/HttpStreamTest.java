package app.weltalor.sinks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.weltalor.WeltaLorApplication;
import app.weltalor.proxy.AudioProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import unnamed.ConnectionState;
import unnamed.HttpSink;
import unnamed.NetworkReceiver;

/** The user switches the HTTP stream on; players on this machine fetch it as WAV and as MP3. */
@RunWith(RobolectricTestRunner.class)
public class HttpStreamTest {
    private static boolean engineLoaded;

    @Test
    public void playersReceiveWavAndMp3FromTheEngine() throws Exception {
        if (!engineLoaded) {
            try {
                System.load(new File("target/native/libaudioproxy.so").getAbsolutePath());
            } catch (UnsatisfiedLinkError e) {
                if (!String.valueOf(e.getMessage()).contains("already loaded")) throw e;
            }
            engineLoaded = true;
        }
        Context app = RuntimeEnvironment.getApplication();
        // the start's own broadcasts (the UPnP service bound restarts every discovery) run before
        // Wi-Fi is up, so no discovery but the HTTP one below starts
        NetworkReceiver.networkConnected = false;
        shadowOf(Looper.getMainLooper()).idle();
        NetworkReceiver.networkConnected = true;
        // the settings switch of the HTTP section (SinkToggleListener)
        WeltaLorApplication.preferences.edit().putBoolean("enableHttp", true).commit();
        app.sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_RESTART_DISCOVERY").setPackage(app.getPackageName())
                .putExtra("BROADCAST_ACTION_EXTRA_SINK_PREFIX", "Http"));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !SinkManager.getSinksOfType(HttpSink.class).isEmpty();
        });
        HttpSink sink = (HttpSink) SinkManager.getSinksOfType(HttpSink.class).get(0);

        SinkManager.connectSink(sink);
        waitFor(() -> sink.serverSocket != null);
        int port = sink.serverSocket.getLocalPort();
        Thread capture = null;
        try (Socket wav = request(port, "GET", "WAV"); Socket mp3 = request(port, "GET", "MP3")) {
            waitFor(() -> sink.clientStreams.size() == 2 && sink.state == ConnectionState.CONNECTED);
            // the capture feeds the engine 0.1 s of PCM at a time, the same block each time
            byte[] pcm = new byte[4410 * 4];
            for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i * 7);
            capture = new Thread(() -> {
                while (!Thread.interrupted()) {
                    AudioProxy.transfer(pcm, pcm.length, 44100);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
            capture.start();

            DataInputStream wavIn = new DataInputStream(wav.getInputStream());
            byte[] header = new byte[44];
            wavIn.readFully(header);
            assertEquals("RIFF", new String(header, 0, 4, StandardCharsets.US_ASCII));
            assertEquals(44100, ByteBuffer.wrap(header, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
            byte[] body = new byte[pcm.length];
            wavIn.readFully(body);
            assertArrayEquals(pcm, body);

            byte[] frame = new byte[2];
            new DataInputStream(mp3.getInputStream()).readFully(frame);
            // MPEG-1 Layer III frame sync from LAME
            assertEquals(0xFF, frame[0] & 0xFF);
            assertEquals(0xFA, frame[1] & 0xFE);

            // a player that asks with HEAD gets the headers, then the end of the connection
            try (Socket head = request(port, "HEAD", "WAV")) {
                assertEquals(-1, head.getInputStream().read());
            }

            // the user disconnects while both players listen
            SinkManager.disconnectSink(sink, true);
            waitFor(() -> sink.state == ConnectionState.DISCONNECTED);
        } finally {
            if (capture != null) capture.interrupt();
        }
    }

    private static Socket request(int port, String method, String format) throws IOException {
        Socket socket = new Socket("127.0.0.1", port);
        socket.setSoTimeout(5000);
        socket.getOutputStream().write((method + " /WeltaLor." + format + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int b; !head.toString("ISO-8859-1").endsWith("\r\n\r\n"); head.write(b)) {
            if ((b = in.read()) < 0) throw new java.io.EOFException(head.toString("ISO-8859-1"));
        }
        assertTrue(head.toString("ISO-8859-1"), head.toString("ISO-8859-1").startsWith("HTTP/1.1 200 OK"));
        return socket;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }
}
