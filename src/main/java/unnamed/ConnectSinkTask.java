package unnamed;

import android.content.Context;
import android.util.Log;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;
import app.weltalor.util.CommonUtils;

/**
 * Connects a sink on a thread of its own. Kind 1 hands the sink to the SinkBase of its class,
 * which starts the connection; kind 3 (a user's connect request) first keeps the sink as a
 * quick-connect sink; the other kinds (retries) go through SinkManager.connectSink.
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
        if (kind == 1) {
            SinkBase manager = SinkManager.sinks.get(sink.getClass());
            if (manager == null) {
                CommonUtils.log(Log.ERROR, "No manager for type " + sink.getPrefix() + " available!", null);
            } else {
                manager.addSink(sink);
            }
            return;
        }
        if (kind == 3) {
            WeltaLorApplication.getAppContext().getSharedPreferences("StreamControlBroadcastReceiverQuickConnectSinks", Context.MODE_PRIVATE)
                    .edit().putBoolean(sink.getPrefKey(), true).apply();
        }
        SinkManager.connectSink(sink);
    }
}
