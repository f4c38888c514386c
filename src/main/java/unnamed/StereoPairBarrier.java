package unnamed;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Holds every client of a stereo pair start at one barrier, so all clients leave together. The
 * barrier action runs once, when initialClientCount parties have arrived.
 */
public final class StereoPairBarrier implements SyncCallback {

    public final CyclicBarrier barrier;

    public final AirPlayOutput owner;
    public volatile Throwable failure;
    public volatile SyncPoint anchor;

    public StereoPairBarrier(AirPlayOutput output, String clientSessionId, int initialClientCount) {
        owner = output;
        barrier = new CyclicBarrier(initialClientCount, new DispatchRunnable(this, clientSessionId));
    }

    /**
     * The first failure is kept and later ones are dropped. reset() breaks the barrier, so the
     * waiting threads get BrokenBarrierException.
     */
    public final void abort(Throwable th) {
        if (failure == null) {
            failure = th != null ? th : new IllegalStateException("AirPlay stereo pair start failed");
        }
        barrier.reset();
    }

    @Override
    public final SyncPoint awaitAnchor() {
        if (failure != null) {
            throw new IllegalStateException("AirPlay stereo pair start was aborted", failure);
        }
        try {
            // Waits at most 35 s. A failure here aborts the barrier for every other party too.
            barrier.await(35000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            abort(e);
            throw new IllegalStateException("Interrupted at AirPlay stereo RECORD barrier", e);
        } catch (BrokenBarrierException | TimeoutException e) {
            abort(e);
            throw new IllegalStateException("Failed at AirPlay stereo RECORD barrier", e);
        }
        // The anchor must be set by the time the barrier trips; a missing anchor is reported as a
        // failure.
        SyncPoint syncPoint = anchor;
        if (syncPoint != null) {
            return syncPoint;
        }
        ValidationUtils.fail("AirPlay stereo RECORD barrier completed without an anchor");
        return null;
    }
}
