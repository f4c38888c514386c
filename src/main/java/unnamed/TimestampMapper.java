package unnamed;

public final class TimestampMapper {
    public final long startNanos;
    public final long startOffset;
    public final long anchorNanos;
    /**
     * Wall-clock time in nanoseconds at anchorNanos, the base of AirPlay 2 clock timestamps when
     * no shared PTP clock runs.
     */
    public final long anchorWallTime;

    public TimestampMapper(long startNanos, long endNanos, long startOffset, long wallNanos) {
        this.startNanos = startNanos;
        this.startOffset = startOffset;
        this.anchorNanos = startNanos;
        this.anchorWallTime = wallNanos;
    }

    /**
     * Produces 32.32 fixed point: the high 32 bits hold seconds and the low 32 bits hold the
     * fraction of 2^32. For example, 1.5 s gives (1 << 32) | 0x80000000. floorDiv and floorMod
     * keep earlier times correct: -0.5 s gives seconds -1 and fraction 0x80000000.
     */
    public final long toSyncTime(long timeNanos) {
        long diff = timeNanos - this.startNanos;
        long seconds = Math.floorDiv(diff, 1000000000L);
        // floorMod stays below 10^9, so shifting it left by 32 stays under Long.MAX_VALUE.
        long fractional = (Math.floorMod(diff, 1000000000L) << 32) / 1000000000L;
        long fractionalBits = fractional & 0xFFFFFFFFL;
        return startOffset + ((seconds << 32) | fractionalBits);
    }
}
