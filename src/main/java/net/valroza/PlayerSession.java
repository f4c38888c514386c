package net.valroza;

import android.net.Uri;

import com.koushikdutta.async.http.WebSocket;

import java.util.HashMap;
import java.util.Map;

/**
 * The channel of one application on the TV (here its default media player), which start and
 * stop requests name.
 */
public class PlayerSession extends SocketClient {
    public final Uri uri;
    public final Map<String, Object> args;

    /**
     * @param uri  the service endpoint the application was opened for
     * @param args start arguments passed on to the application, or null
     */
    public PlayerSession(PlayerHost host, Uri uri, String channelId, Map<String, Object> args) {
        super(host, channelId);
        this.uri = uri;
        this.args = args;
    }

    /**
     * True once the TV has named this client on the open socket.
     */
    public boolean isJoined() {
        return isConnected() && clients.myClientId != null;
    }

    /**
     * A new map naming the application; callers add the other params.
     */
    public Map<String, Object> createParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("url", channelId);
        return params;
    }

    public void disconnect() {
        disconnect(true, null);
    }

    /**
     * Closes the socket. With stopApplication, a joined session first asks the TV to stop the
     * application and closes on its answer, whatever it is. callback, which may be null, gets
     * this client.
     */
    public void disconnect(boolean stopApplication, final Callback callback) {
        if (stopApplication && isJoined()) {
            sendMessage("ms.webapplication.stop", createParams(), new Callback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    close(callback);
                }

                @Override
                public void onError(SocketError error) {
                    close(callback);
                }
            });
        } else {
            close(callback);
        }
    }

    private void close(Callback callback) {
        Client me = clients.getMyClient();
        WebSocket socket = connection;
        if (socket != null) {
            socket.close();
        }
        if (callback != null) {
            callback.onSuccess(me);
        }
    }
}
