package unnamed;

import app.weltalor.sinks.SinkManager;

/**
 * Mutes or unmutes every connected sink.
 */
public final class MuteTask implements Runnable {
    public final boolean muted;

    public MuteTask(boolean muted) {
        this.muted = muted;
    }

    @Override
    public final void run() {
        for (SinkBase sinkBase : SinkManager.sinks.values()) {
            for (SinkDevice sink : sinkBase.listeners) {
                if (sink.state == ConnectionState.CONNECTED) {
                    sink.setMuted(muted);
                }
            }
        }
    }
}
