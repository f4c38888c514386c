package app.weltalor.sink.base;

import android.util.Log;

import app.weltalor.sinks.SinkManager;
import app.weltalor.util.CommonUtils;

import unnamed.SinkBase;
import unnamed.SinkDevice;

public final class ManagerDispatchTask implements Runnable {
    public final SinkDevice sink;

    public ManagerDispatchTask(SinkDevice sink) {
        this.sink = sink;
    }

    @Override
    public final void run() {
        // Starts the sink via the SinkBase registered for its exact runtime class; nothing runs
        // when none matches.
        final SinkBase manager = SinkManager.sinks.get(sink.getClass());

        if (manager == null) {
            CommonUtils.log(Log.ERROR, new StringBuilder("No manager for type ").append(sink.getPrefix()).append(" available!").toString(), null);
        }
        else {
            manager.addSink(sink);
        }
    }
}
