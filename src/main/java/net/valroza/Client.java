/*
 * Holds one participant of a channel as read from a parsed message map, with identity defined by
 * its client id alone. fromMap casts the id, host flag, connect time and attribute map out of the
 * map and wraps the attributes read-only; equals and hashCode both look only at clientId, so two
 * snapshots of the same participant compare equal even when their host flag or attributes differ.
 */
package net.valroza;

import java.util.Collections;
import java.util.Map;

public class Client {
    public final String clientId;
    public final boolean host;
    public final long connectTime;
    public final Map<String, String> attributes;

    public static Client fromMap(SocketClient socketClient, Map<String, Object> map) {
        String id = (String) map.get("id");
        Boolean isHost = (Boolean) map.get("isHost");
        Long connectTime = (Long) map.get("connectTime");
        // The result is an unmodifiable view, so callers cannot change attributes through it.
        Map attributes = Collections.unmodifiableMap((Map) map.get("attributes"));

        return new Client(socketClient, id, isHost, connectTime, attributes);
    }

    public Client(SocketClient socketClient, String clientId, boolean host, long connectTime, Map<String, String> attributes) {
        this.clientId = clientId;
        this.host = host;
        this.connectTime = connectTime;
        this.attributes = attributes;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Client)) {
            return false;
        }
        Client other = (Client) obj;
        other.getClass();

        String id = this.clientId;
        String otherId = other.clientId;
        if (id == null) {
            if (otherId != null) {
                return false;
            }
        } else if (!id.equals(otherId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String id = this.clientId;

        int i = 0;
        if (id != null) {
            i = this.clientId.hashCode();
        }
        // A null id hashes to 0, giving 59; any other id yields its string hash plus 59.
        return i + 59;
    }

    @Override
    public String toString() {
        return new StringBuilder("Client(id=").append(this.clientId).append(", host=").append(this.host).append(", connectTime=").append(this.connectTime).append(", attributes=").append(this.attributes).append(")").toString();
    }
}
