package unnamed;

import app.weltalor.WeltaLorApplication;
import app.weltalor.services.NotificationService;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;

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

    /**
     * Keeps each sink's state; with "accessibilitySpeakStreamStatus" on, a sink that connected,
     * disconnected or failed is announced by name (a sink seen first counts as disconnected).
     */
    public void update() {
        for (SinkDevice device : SinkManager.getAllSinks()) {
            ConnectionState state = createStatus(device);
            ConnectionState last = statuses.put(device.id, state);
            int text = state == ConnectionState.CONNECTED ? R.string.tasker_state_connected : state == ConnectionState.DISCONNECTED ? R.string.tasker_state_disconnected : state == ConnectionState.ERROR ? R.string.dialog_sink_state_error_title : 0;
            Dispatchable tts = service.ttsController;
            if (text != 0 && state != (last == null ? ConnectionState.DISCONNECTED : last) && tts != null
                    && WeltaLorApplication.preferences.getBoolean("accessibilitySpeakStreamStatus", false)) {
                tts.speak(device + ": " + service.getString(text));
            }
        }
    }
}
