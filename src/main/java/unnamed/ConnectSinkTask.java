package unnamed;

import android.content.Context;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;

/**
 * Connects a sink on a thread of its own. Kind 3 (a user's connect request) first keeps the sink
 * as a quick-connect sink; the other kinds (retries) go through SinkManager.connectSink.
 */
public final class ConnectSinkTask implements Runnable {
    public final SinkDevice sink;
    public final int kind;

    public ConnectSinkTask(SinkDevice sink, int kind) {
        this.sink = sink;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 3) {
            WeltaLorApplication.getAppContext().getSharedPreferences("StreamControlBroadcastReceiverQuickConnectSinks", Context.MODE_PRIVATE)
                    .edit().putBoolean(sink.getPrefKey(), true).apply();
        }
        SinkManager.connectSink(sink);
    }
}
