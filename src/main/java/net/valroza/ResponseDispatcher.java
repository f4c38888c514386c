package net.valroza;

import java.util.Map;

public class ResponseDispatcher implements Runnable {
    public final ChannelHandler handler;
    public final long timestamp;
    public final Map params;
    public final d.g.a.h0.j_2 response;

    public ResponseDispatcher(ChannelHandler channelHandler, Map map, long timestamp, d.g.a.h0.j_2 response) {
        this.handler = channelHandler;
        this.params = map;
        this.timestamp = timestamp;
        this.response = response;
    }

    @Override
    public void run() {
        // With params, the error comes from that map, using timestamp as the code. Without params
        // it is built from the response and named "http error".
        this.handler.callback.onError((this.params != null ? SocketError.fromMap(this.timestamp, this.params) : new SocketError(this.response.g().a.d, "http error", this.response.g().a.e)));
    }
}
