package net.valroza;

import com.koushikdutta.async.http.WebSocket;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.valroza.util.Codec;
import net.valroza.util.Threads;

/**
 * One WebSocket channel to a TV. A request waits in pending under an id until the TV answers it:
 * the connect request until "ms.channel.connect" arrives, a method call until a message with its
 * id does. Callbacks run on the main thread.
 */
public class SocketClient {
    /**
     * When the TV was last heard from, in epoch milliseconds.
     */
    public static class Heartbeat {
        public volatile long lastSeen;
    }

    /**
     * Receives the events that a ResultDispatcher hands on.
     */
    public interface MessageListener {
        void onMessage(Message message);
    }

    public final PlayerHost service;
    public final String channelId;
    public final Heartbeat heartbeat = new Heartbeat();
    public final Map<String, Callback> pending = new HashMap<>();
    public volatile Clients clients = new Clients(this);
    public volatile WebSocket connection;

    public SocketClient(PlayerHost service, String channelId) {
        this.service = service;
        this.channelId = channelId;
    }

    public String newClientId() {
        return UUID.randomUUID().toString();
    }

    public void addPending(String id, Callback callback) {
        synchronized (pending) {
            pending.put(id, callback);
        }
    }

    public Callback takePending(String id) {
        synchronized (pending) {
            return pending.remove(id);
        }
    }

    public boolean isConnected() {
        WebSocket socket = connection;
        return socket != null && socket.isOpen();
    }

    /**
     * Hands the error to the callback waiting under id, if there is one.
     */
    public void fail(String id, final SocketError error) {
        final Callback callback = takePending(id);
        if (callback != null) {
            Threads.main.post(() -> callback.onError(error));
        }
    }

    /**
     * Handles one message from the TV. "ms.channel.connect" names this client and lists all
     * clients, and completes the request waiting under connectId, which "ms.channel.unauthorized"
     * fails; a message with an id answers the call sent under that id with its "result" or its
     * "error". Other events, and a binary payload with them, have no listener here.
     */
    public void deliver(String connectId, Map<String, Object> message, byte[] payload) {
        Object event = message.get("event");
        if ("ms.channel.connect".equals(event)) {
            Map<String, Object> data = (Map<String, Object>) message.get("data");
            Clients joined = new Clients(this);
            for (Map<String, Object> map : (List<Map<String, Object>>) data.get("clients")) {
                Client client = Client.fromMap(this, map);
                joined.clientsById.put(client.clientId, client);
            }
            joined.myClientId = (String) data.get("id");
            this.clients = joined;
            Threads.main.post(new ClientsDispatcher(this, takePending(connectId)));
        } else if ("ms.channel.unauthorized".equals(event)) {
            fail(connectId, SocketError.fromMessage("Unauthorized"));
        } else if (message.get("id") != null) {
            String id = String.valueOf(message.get("id"));
            Object error = message.get("error");
            if (error instanceof Map) {
                Object code = ((Map) error).get("code");
                fail(id, SocketError.fromMap(code instanceof Number ? ((Number) code).longValue() : -1, (Map<String, Object>) error));
            } else if (error != null) {
                fail(id, SocketError.fromMessage(String.valueOf(error)));
            } else {
                final Callback callback = takePending(id);
                final Object result = message.get("result");
                if (callback != null) {
                    Threads.main.post(() -> callback.onSuccess(result));
                }
            }
        }
    }

    /**
     * The socket closed: the clients are forgotten and every request still waiting fails.
     */
    public void handleClose() {
        this.connection = null;
        this.clients = new Clients(this);
        List<String> ids;
        synchronized (pending) {
            ids = new ArrayList<>(pending.keySet());
        }
        for (String id : ids) {
            fail(id, SocketError.fromMessage("Disconnected"));
        }
    }

    /**
     * Calls method on the TV; callback, which may be null, gets the "result" of the answer.
     */
    public void sendMessage(String method, Map<String, Object> params, Callback callback) {
        String id = newClientId();
        addPending(id, callback);
        WebSocket socket = connection;
        if (socket == null) {
            fail(id, SocketError.fromMessage("Not connected"));
            return;
        }
        Map<String, Object> message = new HashMap<>();
        message.put("method", method);
        message.put("id", id);
        message.put("params", params);
        socket.send(Codec.serialize(message));
    }

    /**
     * Sends event with data to target ("host", "all", "broadcast" or a client id). With a payload
     * the message goes as a binary frame: 2-byte length, the JSON text, then the payload. Throws
     * IllegalStateException when not connected.
     */
    public void publish(String event, Object data, String target, byte[] payload) {
        WebSocket socket = connection;
        if (socket == null) {
            throw new IllegalStateException("Not connected");
        }
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("data", data);
        params.put("to", target);
        Map<String, Object> message = new HashMap<>();
        message.put("method", "ms.channel.emit");
        message.put("params", params);
        String text = Codec.serialize(message);
        if (payload == null) {
            socket.send(text);
        } else {
            byte[] header = text.getBytes(StandardCharsets.UTF_8);
            socket.send(ByteBuffer.allocate(2 + header.length + payload.length)
                    .putShort((short) header.length).put(header).put(payload).array());
        }
    }
}
