package unnamed;

import app.weltalor.services.NotificationService;

import java.util.HashMap;

/**
 * The connection state NotificationService last saw for each sink, by sink id.
 */
public final class SinkStatusTracker {
    public final NotificationService service;
    public final HashMap<String, ConnectionState> statuses = new HashMap<>();

    public SinkStatusTracker(NotificationService service) {
        this.service = service;
    }

    public static ConnectionState createStatus(SinkDevice device) {
        return device.state;
    }
}
