package app.weltalor.sink.base;

import app.weltalor.sinks.SinkManager;

public final class ManagerDispatchTask implements Runnable {
    public final Sink sink;

    public ManagerDispatchTask(Sink sink) {
        this.sink = sink;
    }

    @Override
    public final void run() {
        // Starts the sink via the Transport registered for its exact runtime class; nothing runs
        // when none matches.
        final Transport manager = SinkManager.sinks.get(sink.getClass());

        if (manager == null) {
            new StringBuilder("No manager for type ").append(sink.getTypeName()).append(" available!");
        }
        else {
            manager.start(sink);
        }
    }
}
