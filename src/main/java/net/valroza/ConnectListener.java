/*
 * Finishes opening the channel WebSocket and wires its handlers. A missing socket fails the
 * pending request for clientId, as does a reported exception when a listener was given; once a
 * socket exists it is stored on the SocketClient, closing hands off to handleClose, and every
 * incoming frame first refreshes the heartbeat's last-seen time. Text frames are parsed as one
 * message and delivered under the pending clientId, while binary frames carry a length-prefixed
 * text header plus a raw payload and are delivered with no pending id.
 */
package net.valroza;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.util.Date;

import android.util.Log;

import net.valroza.util.Codec;

public class ConnectListener implements AsyncHttpClient.WebSocketConnectCallback {
    public final String clientId;
    public final Callback listener;
    public final SocketClient socket;

    public ConnectListener(SocketClient socketClient, String clientId, Callback connectCallback) {
        this.socket = socketClient;
        this.clientId = clientId;
        this.listener = connectCallback;
    }

    @Override
    public void onCompleted(Exception exception, WebSocket webSocket) {
        SocketClient _this = this.socket;
        _this.getClass();

        // A null socket means the handshake produced no connection, so the pending callback gets a
        // generic failure.
        if (webSocket == null) {
            _this.fail(this.clientId, SocketError.fromMessage("Connect failed"));
            return;
        }
        _this.connection = webSocket;
        if (exception != null && this.listener != null) {
            _this.fail(this.clientId, SocketError.fromException(exception));
            return;
        }
        CompletedCallback closeHandler = new CompletedCallback() {
            @Override
            public void onCompleted(Exception exc) {
                SocketClient _this = socket;
                Clients clients = _this.clients;
                Client client = clients.getMyClient();

                _this.handleClose();
            }
        };
        webSocket.setClosedCallback(closeHandler);
        // A text frame is one JSON message; the pending clientId is the one ms.channel.connect
        // completes.
        webSocket.setStringCallback(new WebSocket.StringCallback() {
            @Override
            public void onStringAvailable(String text) {
                socket.heartbeat.lastSeen = new Date().getTime();
                try {
                    // A parse or delivery failure here fails the pending request for this clientId
                    // rather than only being logged.
                    socket.deliver(clientId, Codec.parse(text), null);
                } catch (Exception e) {
                    Log.e("ConnectListener", new StringBuilder("handleMessage error: ").append(e.getMessage()).toString(), e);
                    socket.fail(clientId, SocketError.fromException(e));
                }
            }
        });
        webSocket.setDataCallback(new DataCallback() {
            @Override
            public void onDataAvailable(DataEmitter emitter, ByteBufferList buffer) {
                SocketClient.Heartbeat heartbeat = socket.heartbeat;
                heartbeat.getClass();
                heartbeat.lastSeen = new Date().getTime();

                SocketClient _this = socket;
                // binary frame: 2-byte length, text header of that length, then the payload
                short length = buffer.getShort();
                ByteBufferList textBuffer = new ByteBufferList();
                buffer.get(textBuffer, length);
                textBuffer.order(buffer.order());
                String text = textBuffer.readString();
                // Whatever remains after the header is copied out, so an empty payload gives a
                // zero-length array.
                byte[] payload = new byte[buffer.remaining()];
                buffer.get(payload);
                try {
                    // Unlike the text path, a failure here is only logged; no pending callback is
                    // failed.
                    _this.deliver(null, Codec.parse(text), payload);
                } catch (Exception e) {
                    Log.e("ConnectListener", new StringBuilder("handleBinaryMessage error: ").append(e.getMessage()).toString(), e);
                }
            }
        });
    }
}
