package app.weltalor.sink.base;

import java.util.concurrent.Callable;

/**
 * Callable wrapper for stopPlayback; the result is always null.
 */
public final class ShutdownCallable implements Callable {
    public final StreamSink server;

    public ShutdownCallable(StreamSink server) {
        this.server = server;
    }

    @Override
    public final Object call() {
        server.stopPlayback();
        return null;
    }
}
