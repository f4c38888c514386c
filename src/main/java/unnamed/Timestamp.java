package unnamed;

/**
 * A PTP time: whole seconds and the nanoseconds within the second.
 */
public final class Timestamp {
    public final int nanos;
    public final long seconds;

    public Timestamp(int nanos, long seconds) {
        this.nanos = nanos;
        this.seconds = seconds;
    }
}
