package app.weltalor.sink.base;

import app.weltalor.sinks.SinkManager;

public final class ManagerBoolTask implements Runnable {
    public final Sink sink;
    public final boolean enabled;

    public ManagerBoolTask(Sink sink, boolean enabled) {
        this.sink = sink;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        // The lookup uses the sink's exact runtime class. With no registered Transport, stop is
        // never called.
        final Transport manager = SinkManager.transports.get(sink.getClass());

        if (manager == null) {
            new StringBuilder("No manager for type ").append(sink.getTypeName()).append(" available!");
        }
        else {
            manager.stop(sink, enabled);
        }
    }
}
