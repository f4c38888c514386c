/*
 * Timer task that, when run, fails its stream sink with an error saying the receiver did not
 * reconnect in time.
 */
package app.weltalor.sink.base;

import java.util.TimerTask;

public class ReconnectTimeoutTask extends TimerTask {
    public final StreamSink sink;

    public ReconnectTimeoutTask(StreamSink sink, int timeoutMs) {
        this.sink = sink;
    }

    @Override
    public void run() {
        this.sink.fail(new Exception("Receiver failed to reconnect within 4000ms!"));
    }
}
