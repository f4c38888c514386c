/*
 * Cancels the wrapped Future when run. Passing true interrupts the task if it is already running.
 */
package app.weltalor.sink.base;

import java.util.concurrent.Future;

public final class CancelFutureTask implements Runnable {
    public final Future future;

    public CancelFutureTask(Future future) {
        this.future = future;
    }

    @Override
    public final void run() {
        future.cancel(true);
    }
}
