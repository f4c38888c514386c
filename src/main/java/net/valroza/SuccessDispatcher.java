/*
 * Runnable for a 200 reply that converts the parsed body into a result through the handler's
 * ResultBuilder and reports it as a success.
 */
package net.valroza;

import java.util.Map;

public class SuccessDispatcher implements Runnable {
    public final Map params;
    public final ChannelHandler handler;

    public SuccessDispatcher(ChannelHandler channelHandler, Map map) {
        this.handler = channelHandler;
        this.params = map;
    }

    @Override
    public void run() {
        try {
            this.handler.callback.onSuccess(this.handler.channelRequest.build(this.params));
        } catch (Exception e) {
            this.handler.callback.onError(SocketError.fromException(e));
        }
    }
}
