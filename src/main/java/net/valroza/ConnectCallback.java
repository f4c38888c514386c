/*
 * Chains a channel connect into a media load: once the connect succeeds, the stored parameters go
 * to the request's loadUri with the caller's callback, and the connect result is discarded.
 */
package net.valroza;

import org.json.JSONObject;

public class ConnectCallback implements Callback {
    public final WebApplication connectRequest;
    public final Callback callback;
    public final JSONObject params;

    public ConnectCallback(WebApplication connectRequest, JSONObject params, Callback callback2) {
        this.connectRequest = connectRequest;
        this.params = params;
        this.callback = callback2;
    }

    @Override
    public void onSuccess(Object obj) {
        this.connectRequest.loadUri(params, callback);
    }

    @Override
    public void onError(SocketError error) {
        // On a failed connect, no load is attempted.
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }
}
