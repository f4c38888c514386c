/*
 * Represents one message received on a channel: its event name, decoded data, sending client and
 * an optional binary payload. The constructor rejects a null event or sender with a
 * NullPointerException naming the field. equals and hashCode both cover the socket, event, data,
 * sender and payload contents, so they stay consistent with each other.
 */
package net.valroza;

import java.util.Arrays;
import java.util.Objects;

public class Message {
    public final String event;
    public final Object data;
    public final Client from;
    public final SocketClient socket;
    public final byte[] bytes;

    public Message(SocketClient socketClient, String event, Object data, Client client, byte[] bytes) {
        // Both checks run before any field is set, so a failing call leaves no partly built
        // Message.
        Objects.requireNonNull(event, "event");
        Objects.requireNonNull(client, "from");
        this.socket = socketClient;
        this.event = event;
        this.data = data;
        this.from = client;
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Message)) {
            return false;
        }
        Message other = (Message) obj;
        other.getClass();
        SocketClient socketClient = this.socket;
        SocketClient socket2 = other.socket;
        if (socketClient == null) {
            if (socket2 != null) {
                return false;
            }
        } else if (!socketClient.equals(socket2)) {
            return false;
        }
        String thisEvent = this.event;
        String otherEvent = other.event;
        if (thisEvent == null) {
            if (otherEvent != null) {
                return false;
            }
        } else if (!thisEvent.equals(otherEvent)) {
            return false;
        }
        Object thisData = this.data;
        Object otherData = other.data;
        if (thisData == null) {
            if (otherData != null) {
                return false;
            }
        } else if (!thisData.equals(otherData)) {
            return false;
        }
        Client thisFrom = this.from;
        Client otherFrom = other.from;
        if (thisFrom == null) {
            if (otherFrom != null) {
                return false;
            }
        } else if (!thisFrom.equals(otherFrom)) {
            return false;
        }
        // Byte arrays are compared by content, and two null arrays count as equal.
        if (!Arrays.equals(this.bytes, other.bytes)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        SocketClient socketClient = this.socket;
        int i = 0;
        // Each field is folded in with a multiplier of 59, starting from 59; a null field
        // contributes 0, and Arrays.hashCode gives 0 for a null payload.
        int hashCode = (59 + (socketClient == null ? 0 : socketClient.hashCode())) * 59;
        String event = this.event;
        int hashCode2 = (hashCode + (event == null ? 0 : event.hashCode())) * 59;
        Object data = this.data;
        int hashCode3 = (hashCode2 + (data == null ? 0 : data.hashCode())) * 59;
        Client client = this.from;
        if (client != null) {
            i = client.hashCode();
        }
        return ((hashCode3 + i) * 59) + Arrays.hashCode(this.bytes);
    }

    @Override
    public String toString() {
        // The socket and the payload bytes are left out of the text form.
        return new StringBuilder("Message(event=").append(this.event).append(", data=").append(this.data).append(", from=").append(this.from).append(")").toString();
    }
}
