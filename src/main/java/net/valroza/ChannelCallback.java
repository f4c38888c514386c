/*
 * Adapts a channel step's outcome for a caller's optional callback: any success is reported as
 * Boolean true, and any error first disconnects the session and is then passed on.
 */
package net.valroza;

public class ChannelCallback implements Callback {
    public final Callback callback;
    public final WebApplication request;

    public ChannelCallback(WebApplication webApplication, Callback callback2) {
        this.request = webApplication;
        this.callback = callback2;
    }

    @Override
    public void onSuccess(Object obj) {
        if (this.callback != null) {
            this.callback.onSuccess(Boolean.valueOf(true));
        }
    }

    @Override
    public void onError(SocketError error) {
        // The disconnect runs even when no callback was supplied.
        this.request.session.disconnect();
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }
}
