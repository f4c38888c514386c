/*
 * Starts playback of a media URI on the player application, connecting to its channel first when
 * the session has not joined it. connect gathers the URI and the optional title, album name, album
 * art and end time into a JSON object. If the session is already joined, it loads them at once.
 * Otherwise a ConnectCallback holding them is registered as pending under a fresh client id and a
 * WebSocket is opened to the channel, and the load runs once that connect succeeds.
 */
package net.valroza;

import android.net.Uri;

import com.koushikdutta.async.http.AsyncHttpClient;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class ConnectRequest extends WebApplication {
    public ConnectRequest(PlayerHost host, Uri uri, String applicationId) {
        super(host, uri, applicationId);
    }

    public void connect(Uri uri, String title, String albumName, Uri albumArt, long endTime, Callback<Boolean> callback) {
        JSONObject params = new JSONObject();
        try {
            // A null or empty URI is rejected with PLAYER_ERROR_INVALID_URI before anything is
            // sent or playerType is set.
            if (uri == null || uri.toString().isEmpty()) {
                WebApplication.ErrorInfo errorInfo = new WebApplication.ErrorInfo("PLAYER_ERROR_INVALID_URI");
                if (callback != null) {
                    callback.onError(SocketError.create(errorInfo.errorCode, errorInfo.getErrorMessage(), errorInfo.getErrorMessage()));
                }
                return;
            }
            params.put("uri", uri);
            if (title != null) {
                params.put("title", title);
            }
            if (albumName != null) {
                params.put("albumName", albumName);
            }
            if (albumArt != null) {
                params.put("albumArt", albumArt);
            }
            // An end time of zero or less is left out of the parameters.
            if (endTime > 0) {
                params.put("endTime", endTime);
            }

        } catch (Exception e) {
            WebApplication.ErrorInfo errorInfo = new WebApplication.ErrorInfo("PLAYER_ERROR_UNKNOWN");
            if (callback != null) {
                callback.onError(SocketError.create(errorInfo.errorCode, errorInfo.getErrorMessage(), errorInfo.getErrorMessage()));
            }
        }
        this.playerType = 1;

        if (!this.session.isJoined()) {
            ConnectCallback connectCallback = new ConnectCallback(this, params, callback);
            SocketClient _this = this.session;
            // The channel address is the service URI with the path segments channels and the
            // channel id appended.
            Uri channelUri = _this.service.uri.buildUpon().appendPath("channels").appendPath(_this.channelId).build();
            AsyncHttpClient defaultClient = AsyncHttpClient.getDefaultInstance();
            // getSSLContext falls back to the library's default context when none is set.
            SSLContext sslContext = defaultClient.getSSLSocketMiddleware().getSSLContext();
            if (sslContext != null) {
                AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware().setSSLContext(null);
                AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware().setTrustManagers(null);
                AsyncHttpClient.getDefaultInstance().getSSLSocketMiddleware().setHostnameVerifier(null);
            }
            String clientId = _this.newClientId();
            // The id is registered before the socket is opened so that ConnectListener and the
            // message handlers can complete or fail it.
            _this.addPending(clientId, connectCallback);
            if (!_this.isConnected()) {
                String channelUrl = channelUri.toString();
                ConnectListener connectListener = new ConnectListener(_this, clientId, connectCallback);
                // The library turns ws:// into http://, adds the WebSocket upgrade headers (version
                // 13, a random Base64 key, x-webkit-deflate-frame, no-cache) and a browser
                // User-Agent when none is set, and calls connectListener with the socket.
                AsyncHttpClient.getDefaultInstance().websocket(channelUrl, (String) null, connectListener);
            } else {
                // With a socket already open, the new pending id is failed at once with Already
                // Connected.
                _this.fail(clientId, SocketError.fromMessage("Already Connected"));
            }
        } else {
            loadUri(params, callback);
        }
    }
}
