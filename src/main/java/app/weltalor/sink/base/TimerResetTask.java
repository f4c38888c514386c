/*
 * If a Transport is registered for the sink's exact class, cancels the sink's current Timer, which
 * discards its scheduled tasks, and gives the sink a new, empty Timer. Otherwise the sink's timer
 * is left as it is.
 */
package app.weltalor.sink.base;

import app.weltalor.sinks.SinkManager;

import java.util.Timer;

public final class TimerResetTask implements Runnable {
    public final Sink sink;

    public TimerResetTask(Sink sink) {
        this.sink = sink;
    }

    @Override
    public final void run() {
        final Transport manager = SinkManager.sinks.get(sink.getClass());

        if (manager == null) {
            new StringBuilder("No manager for type ").append(sink.getTypeName()).append(" available!");
        }
        else {
            sink.toString();
            if (sink.timer != null) {
                sink.timer.cancel();
            }

            sink.timer = new Timer();
        }
    }
}
