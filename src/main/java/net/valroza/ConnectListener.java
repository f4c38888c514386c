package net.valroza;

import java.util.Date;

import common.text.support.util.DebugLog;
import net.valroza.util.Codec;

public class ConnectListener implements d.g.a.h0.a_2.g_2 {
    public final String clientId;
    public final Callback listener;
    public final SocketClient socket;

    public ConnectListener(SocketClient socketClient, String clientId, Callback connectCallback) {
        this.socket = socketClient;
        this.clientId = clientId;
        this.listener = connectCallback;
    }

    /**
     * A null webSocket fails the pending clientId. A non-null one is stored as the connection even
     * when an exception came with it.
     */
    public void a(Exception exception, d.g.a.h0.y webSocket) {
        SocketClient _this = this.socket;
        _this.getClass();

        if (webSocket == null) {
            _this.fail(this.clientId, SocketError.fromMessage("Connect failed"));
            return;
        }
        _this.connection = webSocket;
        // An exception with a listener present fails the pending request, and no close or data
        // handlers are attached.
        if (exception != null && this.listener != null) {
            _this.fail(this.clientId, SocketError.fromException(exception));
            return;
        }
        d.g.a.f0.a_2 closeHandler = new d.g.a.f0.a_2() {
            @Override
            public void a(Exception exc) {
                SocketClient _this = socket;
                Clients clients = _this.clients;
                Client client = clients.getMyClient();

                _this.handleClose();
            }
        };
        d.g.a.h0.b0 socketImpl = (d.g.a.h0.b0) webSocket;
        socketImpl.b.f(closeHandler);
        socketImpl.f = new d.g.a.h0.y.a_2() {};
        socketImpl.g = new d.g.a.f0.c_2() {
            @Override
            public void i(d.g.a.q emitter, d.g.a.p buffer) {
                SocketClient.Heartbeat heartbeat = socket.heartbeat;
                heartbeat.getClass();
                // Every incoming binary frame refreshes the heartbeat's lastSeen, in epoch
                // milliseconds.
                heartbeat.lastSeen = new Date().getTime();

                SocketClient _this = socket;
                // binary frame: 2-byte length, text header of that length, then the payload
                short length = buffer.k(2).getShort();
                buffer.j -= 2;
                d.g.a.p textBuffer = new d.g.a.p();
                buffer.d(textBuffer, length);
                textBuffer.i = buffer.i;
                String text = textBuffer.l(null);
                // Whatever follows the header is the payload, and it may be empty.
                byte[] payload = new byte[buffer.j];
                buffer.e(payload);
                try {
                    _this.deliver(null, Codec.parse(text), payload);
                } catch (Exception e) {
                    DebugLog.start("handleBinaryMessage error: ").append(e.getMessage());
                }
            }
        };
    }
}
