package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of an executor "WeltaLor-kind-n", so they can be told apart in logs and
 * thread dumps. n is the next number of the owner when the owner is an AtomicInteger (shared by
 * several factories), else of this factory.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    public final Object owner;
    public final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(int kind) {
        this(kind, null);
    }

    public NamedThreadFactory(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        AtomicInteger counter = owner instanceof AtomicInteger ? (AtomicInteger) owner : count;
        return new Thread(runnable, "WeltaLor-" + kind + "-" + counter.incrementAndGet());
    }
}
