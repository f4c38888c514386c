package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.multiscreen.Player;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.json.JSONObject;

public final class RemotePlayer extends Player {
    public RemotePlayer(MultiscreenService service, Uri uri, String id) {
        super(service, uri, id);
    }

    public final void loadMedia(Uri uri, String title, String albumName, Uri albumArt, PlayerCallback callback) {
        JSONObject json = new JSONObject();
        try {
            if (uri != null) {
                if (!uri.toString().isEmpty()) {
                    json.put("uri", uri);
                    if (title != null) {
                        json.put("title", title);
                    }
                    if (albumName != null) {
                        json.put("albumName", albumName);
                    }
                    if (albumArt != null) {
                        json.put("albumArt", albumArt);
                    }
                } else {
                    PlayerErrorCode error = new PlayerErrorCode(this, "PLAYER_ERROR_INVALID_URI");
                    callback.onError(ErrorInfo.create(0, error.text(), error.text()));
                    return;
                }
            } else {
                PlayerErrorCode error = new PlayerErrorCode(this, "PLAYER_ERROR_INVALID_URI");
                callback.onError(ErrorInfo.create(0, error.text(), error.text()));
                return;
            }
        } catch (Exception e) {
            PlayerErrorCode error = new PlayerErrorCode(this, "PLAYER_ERROR_UNKNOWN");
            callback.onError(ErrorInfo.create(0, error.text(), error.text()));
        }
        this.a = 1;
        PlayerChannel channel = this.b;
        if (channel.isConnected() && channel.ready && !channel.closing) {
            b(json, callback);
            return;
        }
        PlayerRequestCallback requestCallback = new PlayerRequestCallback(this, json, callback, 1);
        String channelId = channel.channelId;
        Uri.Builder builder = channel.service.uri.buildUpon();
        builder.appendPath("channels").appendPath(channelId);
        Uri channelUri = builder.build();
        ((SocketMiddleware) AsyncClient.getDefault().socketMiddleware).getClass();
        if (SecureDefaults.defaultContext != null) {
            ((SocketMiddleware) AsyncClient.getDefault().socketMiddleware).getClass();
            ((SocketMiddleware) AsyncClient.getDefault().socketMiddleware).getClass();
            ((SocketMiddleware) AsyncClient.getDefault().socketMiddleware).secureContext = null;
        }
        String requestId = String.valueOf(PlayerChannel.RANDOM.nextInt(Integer.MAX_VALUE));
        if (requestId != null) {
            channel.callbacks.put(requestId, requestCallback);
        }
        if (channel.isConnected()) {
            channel.deliverError(requestId, new ErrorInfo(-1, "error", "Already Connected"));
            return;
        }
        AsyncClient client = AsyncClient.getDefault();
        String channelUrl = channelUri.toString();
        ChannelConnectCallback connectCallback = new ChannelConnectCallback(channel, requestId, requestCallback);
        client.getClass();
        BaseRequest request = new HttpRequest(Uri.parse(channelUrl.replace("ws://", "http://").replace("wss://", "https://")), "GET");
        RequestHeaders headers = request.headers;
        HeaderMap headerMap = (HeaderMap) headers.multimap;
        UUID uuid = UUID.randomUUID();
        byte[] keyBytes = new byte[16];
        ByteBuffer.wrap(keyBytes).asLongBuffer().put(new long[]{uuid.getMostSignificantBits(), uuid.getLeastSignificantBits()});
        String socketKey = Base64.encodeToString(keyBytes, 2);
        headerMap.set("Sec-WebSocket-Version", "13");
        headerMap.set("Sec-WebSocket-Key", socketKey);
        headerMap.set("Sec-WebSocket-Extensions", "x-webkit-deflate-frame");
        headerMap.set("Connection", "Upgrade");
        headerMap.set("Upgrade", "websocket");
        headerMap.set("Pragma", "no-cache");
        headerMap.set("Cache-Control", "no-cache");
        if (TextUtils.isEmpty((String) headers.userAgent)) {
            HeaderMap agentHeaders = (HeaderMap) headers.multimap;
            if (((String) headers.userAgent) != null) {
                agentHeaders.remove("User-Agent");
            }
            agentHeaders.add("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.15 Safari/537.36");
            headers.userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.15 Safari/537.36";
        }
        RequestFuture future = new RequestFuture();
        AsyncClient completion = new AsyncClient(future, connectCallback, request, 6);
        RequestHandle handle = new RequestHandle(client);
        client.execute(request, 0, handle, completion);
        future.attach(handle);
    }
}
