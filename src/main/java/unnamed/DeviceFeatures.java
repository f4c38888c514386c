package unnamed;

/**
 * The status flags a receiver reports in its /info answer.
 */
public final class DeviceFeatures {
    public final long statusFlags;

    public DeviceFeatures(long statusFlags) {
        this.statusFlags = statusFlags;
    }

    /**
     * Bit 9 (0x200): the receiver takes only verified (paired) devices.
     */
    public final boolean requiresVerification() {
        return (statusFlags & 0x200L) != 0L;
    }
}
