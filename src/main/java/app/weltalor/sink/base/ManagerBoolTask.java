/*
 * Queues a call to setSinkConnected, with the device and its stopReconnect flag passed unchanged,
 * on the SinkBase registered for the device's class, so the call can run on any executor.
 */
package app.weltalor.sink.base;

import app.weltalor.sinks.SinkManager;

import unnamed.SinkBase;
import unnamed.SinkDevice;

public final class ManagerBoolTask implements Runnable {
    public final SinkDevice sink;
    public final boolean stopReconnect;

    public ManagerBoolTask(SinkDevice sink, boolean stopReconnect) {
        this.sink = sink;
        this.stopReconnect = stopReconnect;
    }

    @Override
    public final void run() {
        // The lookup uses the sink's exact runtime class. With no registered SinkBase,
        // setSinkConnected is never called.
        final SinkBase manager = SinkManager.sinks.get(sink.getClass());

        if (manager == null) {
            new StringBuilder("No manager for type ").append(sink.getPrefix()).append(" available!");
        }
        else {
            manager.setSinkConnected(sink, stopReconnect);
        }
    }
}
