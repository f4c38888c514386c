package app.weltalor.sink.base;

import java.util.concurrent.Callable;

import unnamed.AbstractStreamSink;

/**
 * Callable wrapper for release; the result is always null.
 */
public final class ShutdownCallable implements Callable {
    public final AbstractStreamSink sink;

    public ShutdownCallable(AbstractStreamSink sink) {
        this.sink = sink;
    }

    @Override
    public final Object call() {
        sink.release();
        return null;
    }
}
