/*
 * Runnable that turns a non-200 HTTP reply into an error for the handler's callback, preferring
 * the error described in the parsed body.
 */
package net.valroza;

import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.Map;

public class ResponseDispatcher implements Runnable {
    public final ChannelHandler handler;
    /**
     * Despite its name, ChannelHandler passes the HTTP status code here, which becomes the error
     * code.
     */
    public final long timestamp;
    public final Map params;
    public final AsyncHttpResponse response;

    public ResponseDispatcher(ChannelHandler channelHandler, Map map, long timestamp, AsyncHttpResponse response) {
        this.handler = channelHandler;
        this.params = map;
        this.timestamp = timestamp;
        this.response = response;
    }

    @Override
    public void run() {
        this.handler.callback.onError((this.params != null ? SocketError.fromMap(this.timestamp, this.params) : new SocketError(this.response.code(), "http error", this.response.message())));
    }
}
