/*
 * Runnable that ChannelHandler posts when the HTTP request failed; run reports the exception to
 * its callback as a SocketError with code -1.
 */
package net.valroza;

public class ErrorDispatcher implements Runnable {
    public final ChannelHandler handler;
    public final Exception exception;

    public ErrorDispatcher(ChannelHandler channelHandler, Exception exception) {
        this.handler = channelHandler;
        this.exception = exception;
    }

    @Override
    public void run() {
        this.handler.callback.onError(SocketError.fromException(this.exception));
    }
}
