/*
 * Timer task that fails its stream sink with a connection-timeout error when it runs.
 */
package app.weltalor.sink.base;

import java.util.TimerTask;

public class ConnectTimeoutTask extends TimerTask {
    public final StreamSink sink;

    public ConnectTimeoutTask(StreamSink sink) {
        this.sink = sink;
    }

    @Override
    public void run() {
        this.sink.fail(new Exception("Failed to connect within 20000ms!"));
    }
}
