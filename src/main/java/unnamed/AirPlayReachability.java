package unnamed;

import android.content.Intent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The check AirPlayDiscovery runs in the background once per AirPlay 2 device: whether its stream
 * port takes a TCP connection.
 */
public final class AirPlayReachability {
    /**
     * The endpoint when host:port accepts a connection within 3 s, else null.
     */
    public static SinkRecord lookup(String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 3000);
            return new SinkRecord(host, port);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public static void register(String deviceId, SinkRecord record) {
        record.deviceId = deviceId;
    }

    /**
     * Lets the receiver lists pick up the change.
     */
    public static void refresh() {
        Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
        BroadcastHelper.send(intent, intent);
    }
}
