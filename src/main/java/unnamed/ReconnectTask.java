package unnamed;

import app.weltalor.sinks.SinkManager;

import java.util.TimerTask;

/**
 * Runs on the sink's reconnect timer: kind 0 connects the sink again after an error, kind 1
 * re-applies the stored level a second after connecting.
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
        if (this.kind == 0) {
            SinkManager.connectSink(this.sink);
        } else {
            this.sink.setVolume(this.sink.getVolume());
        }
    }
}
