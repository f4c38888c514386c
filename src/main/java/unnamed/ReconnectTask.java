package unnamed;

import app.weltalor.sinks.SinkManager;

import java.util.TimerTask;

/**
 * Runs on the sink's reconnect timer: connects the sink again after an error.
 */
public final class ReconnectTask extends TimerTask {
    public final SinkDevice sink;
    public final int kind;

    public ReconnectTask(SinkDevice sink, int kind) {
        this.sink = sink;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SinkManager.connectSink(this.sink);
    }
}
