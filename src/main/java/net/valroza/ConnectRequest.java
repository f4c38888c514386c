package net.valroza;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class ConnectRequest extends WebApplication {
    public ConnectRequest(PlayerHost host, Uri uri, String applicationId) {
        super(host, uri, applicationId);
    }

    /**
     * Loads the URI right away when the session is already joined. Otherwise it opens the channel
     * socket first, and ConnectCallback calls loadUri once that succeeds.
     */
    public void connect(Uri uri, String title, String albumName, Uri albumArt, long endTime, Callback<Boolean> callback) {
        JSONObject params = new JSONObject();
        try {
            // A null or empty URI is reported as PLAYER_ERROR_INVALID_URI and returns before the
            // session is touched.
            if (uri == null || uri.toString().isEmpty()) {
                WebApplication.ErrorInfo errorInfo = new WebApplication.ErrorInfo("PLAYER_ERROR_INVALID_URI");
                if (callback != null) {
                    callback.onError(SocketError.create(errorInfo.code, errorInfo.getErrorMessage(), errorInfo.getErrorMessage()));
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
            // Zero or negative endTime is left out of params.
            if (endTime > 0) {
                params.put("endTime", endTime);
            }

        } catch (Exception e) {
            WebApplication.ErrorInfo errorInfo = new WebApplication.ErrorInfo("PLAYER_ERROR_UNKNOWN");
            if (callback != null) {
                callback.onError(SocketError.create(errorInfo.code, errorInfo.getErrorMessage(), errorInfo.getErrorMessage()));
            }
        }
        this.playerType = 1;

        // A joined session needs no new socket, so params go straight to loadUri.
        if (!this.session.isJoined()) {
            ConnectCallback connectCallback = new ConnectCallback(this, params, callback);
            SocketClient _this = this.session;
            // Channel address is the service URI plus "/channels/<channelId>".
            Uri channelUri = _this.service.uri.buildUpon().appendPath("channels").appendPath(_this.channelId).build();
            d.g.a.h0.a_2 defaultClient = d.g.a.h0.a_2.f();
            SSLContext sslContext = defaultClient.c.g;
            if (sslContext == null) {
                sslContext = d.g.a.d_2.a;
            }
            if (sslContext != null) {
                d.g.a.h0.a_2.f().c.g = null;
                d.g.a.h0.a_2.f().c.h = null;
                d.g.a.h0.a_2.f().c.i = null;
            }
            String clientId = _this.newClientId();
            // The pending entry is registered before connecting, because ConnectListener resolves
            // or fails it by this clientId.
            _this.addPending(clientId, connectCallback);
            if (!_this.isConnected()) {
                d.g.a.h0.a_2 client = d.g.a.h0.a_2.f();
                String channelUrl = channelUri.toString();
                ConnectListener connectListener = new ConnectListener(_this, clientId, connectCallback);
                client.getClass();
                // 创建请求 (未开启执行)
                d.g.a.h0.i_2 request = new d.g.a.h0.f_2(channelUrl.replace("ws://", "http://").replace("wss://", "https://"));
                d.g.a.h0.f0.c_2 headers = request.c.b;
                UUID randomUUID = UUID.randomUUID();
                byte[] keyBytes = new byte[16];
                // 16 random bytes from the UUID's two longs. Flag 2 is Base64.NO_WRAP, giving a
                // 24-character key with no trailing newline.
                ByteBuffer.wrap(keyBytes).asLongBuffer().put(new long[]{randomUUID.getMostSignificantBits(), randomUUID.getLeastSignificantBits()});
                String secKey = Base64.encodeToString(keyBytes, 2);
                // 设置 WebSocket 参数
                headers.e("Sec-WebSocket-Version");
                headers.a("Sec-WebSocket-Version", "13");
                headers.e("Sec-WebSocket-Key");
                headers.a("Sec-WebSocket-Key", secKey);
                headers.e("Sec-WebSocket-Extensions");
                headers.a("Sec-WebSocket-Extensions", "x-webkit-deflate-frame");
                // HTTP Headers
                headers.e("Connection");
                headers.a("Connection", "Upgrade");
                headers.e("Upgrade");
                headers.a("Upgrade", "websocket");
                headers.e("Pragma");
                headers.a("Pragma", "no-cache");
                headers.e("Cache-Control");
                headers.a("Cache-Control", "no-cache");
                // The User-Agent is only set when request.c.d_4 is empty, so a value set earlier
                // is kept.
                if (TextUtils.isEmpty(request.c.d_4)) {
                    // 给 Request 设置 User-Agent 信息
                    d.g.a.h0.f0.d_2 requestHead = request.c;
                    if (requestHead.d_4 != null) {
                        d.g.a.h0.f0.c_2 userAgentHeaders = requestHead.b;
                        userAgentHeaders.e("User-Agent");
                    }
                    requestHead.b.a("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.15 Safari/537.36");
                    requestHead.d_4 = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.15 Safari/537.36";
                }
                d.g.a.g0.g_2 future = new d.g.a.g0.g_2();
                d.g.a.h0.d_2 _webSocketSocket = new d.g.a.h0.d_2(client, future, connectListener, request);
                d.g.a.h0.a_2.d_2 connectTask = client.new d_2(null);
                client.d(request, 0, connectTask, _webSocketSocket);
                future.p(connectTask);
            } else {
                // When already connected, the pending entry just registered is failed with
                // "Already Connected".
                _this.fail(clientId, SocketError.fromMessage("Already Connected"));
            }
        } else {
            loadUri(params, callback);
        }
    }
}
