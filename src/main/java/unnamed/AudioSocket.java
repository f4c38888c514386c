package unnamed;

import android.util.Log;

import app.weltalor.util.CommonUtils;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * The audio WebSocket of an AriaCast receiver. The receiver answers the connection with a text
 * message: READY lets the sink stream, anything else rejects it. Audio then goes out as binary
 * frames.
 */
public final class AudioSocket extends WebSocketClient {
    public final AriaCastSink sink;
    public final AtomicBoolean ready;
    public final CountDownLatch handshake;

    public AudioSocket(AriaCastSink sink, URI uri, AtomicBoolean ready, CountDownLatch handshake) {
        super(uri);
        this.sink = sink;
        this.ready = ready;
        this.handshake = handshake;
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        CommonUtils.log(Log.DEBUG, "AriaCast audio socket open for " + sink, null);
    }

    /**
     * Only the first answer counts; it is READY as plain text or as the status of a JSON object.
     */
    @Override
    public void onMessage(String message) {
        if (handshake.getCount() == 0) {
            return;
        }
        String status = message.trim();
        if (status.startsWith("{")) {
            try {
                status = new JSONObject(status).optString("status", "");
            } catch (Exception e) {
                CommonUtils.log(Log.WARN, "Ignoring invalid AriaCast audio message", e);
            }
        }
        ready.set("READY".equalsIgnoreCase(status));
        handshake.countDown();
    }

    /**
     * A close while the sink is streaming is a failure of the sink; one during the handshake
     * releases the waiting connect.
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        handshake.countDown();
        if (!sink.started && sink.audioSocket == this && sink.state == ConnectionState.CONNECTED) {
            sink.reportFailure(new java.io.IOException("AriaCast audio WebSocket closed: " + code + " " + reason));
        }
    }

    @Override
    public void onError(Exception ex) {
        CommonUtils.log(Log.DEBUG, "AriaCast audio socket error for " + sink, ex);
    }
}
