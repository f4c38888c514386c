package app.weltalor.sink.base;

import app.weltalor.sinks.SinkManager;

public final class BroadcastFlagTask implements Runnable {
    public final boolean enabled;

    public BroadcastFlagTask(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        // Applies the muted flag to connected sinks of every transport; sinks in other states are
        // left unchanged.
        for (final Transport manager : SinkManager.sinks.values()) {
            for (final Sink sink : manager.sinks) {
                if (sink.state == Sink.State.CONNECTED) {
                    sink.setMuted(enabled);
                }
            }
        }
    }
}
