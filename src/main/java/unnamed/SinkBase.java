package unnamed;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SinkBase {
    public final CopyOnWriteArrayList<SinkDevice> listeners = new CopyOnWriteArrayList<>();

    public abstract void addSink(SinkDevice sink);

    public abstract void setSinkConnected(SinkDevice sink, boolean updateState);

    public abstract void stop();

    public abstract void sendAudio(byte[] audioData, int length, int type);

    public void refreshSinks() {
        // Iteration uses a snapshot, so sinks added or removed meanwhile neither throw nor affect
        // this pass.
        for (SinkDevice sink : listeners) {
            SinkManager.disconnectSink(sink, true);
        }
    }

    /**
     * Only connected sinks change. The step is read for each sink, defaulting to 5, and is not
     * clamped here: volume 3 gives setVolume(-2).
     */
    public void decreaseVolume() {
        for (SinkDevice sink : listeners) {
            if (sink.state == ConnectionState.CONNECTED) {
                int volume = sink.getVolume();
                int step = WeltaLorApplication.preferences.getInt("volume_steps", 5);
                int newVol = volume - step;
                sink.setVolume(newVol);
            }
        }
    }

    public void increaseVolume() {
        for (SinkDevice sink : listeners) {
            if (sink.state == ConnectionState.CONNECTED) {
                int volume = sink.getVolume();
                int step = WeltaLorApplication.preferences.getInt("volume_steps", 5);
                int newVol = volume + step;
                sink.setVolume(newVol);
            }
        }
    }

    public CopyOnWriteArrayList<SinkDevice> getListeners() {
        return listeners;
    }

    public boolean isInState(ConnectionState currentState) {
        // A null predicate lets every sink qualify.
        return hasMatchingSink(currentState, null);
    }

    /**
     * These capabilities default to false; subclasses that support them override.
     */
    public boolean isVolumeSupported() {
        return false;
    }

    public boolean isMuteSupported() {
        return false;
    }

    public boolean isVolumeStepSupported() {
        return false;
    }

    public final boolean hasMatchingSink(ConnectionState state, ConnectPredicate connectPredicate) {
        for (SinkDevice sink : listeners) {
            if ((connectPredicate == null || connectPredicate.test(sink))
                    && (sink.state == state || (state == ConnectionState.CONNECTING && sink.reconnectScheduled))) {
                return true;
            }
        }
        return false;
    }
}
