package app.weltalor.sink.base;

import java.util.concurrent.Callable;

import unnamed.AbstractStreamSink;

/**
 * Callable wrapper for release; the result is always null.
 */
public final class ShutdownCallable implements Callable {
    public final AbstractStreamSink server;

    public ShutdownCallable(AbstractStreamSink server) {
        this.server = server;
    }

    @Override
    public final Object call() {
        server.release();
        return null;
    }
}
