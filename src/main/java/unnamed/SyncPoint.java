package unnamed;

/**
 * Where playback starts: the RTP sequence number and timestamp of the packet at anchorTime (a
 * frame position of the output), latency frames ahead of the current position.
 */
public final class SyncPoint {
    public final int sequence;
    public final int rtpTimestamp;
    public final long anchorTime;
    public final long latency;

    public SyncPoint(int sequence, int rtpTimestamp, long anchorTime, long latency) {
        this.sequence = sequence;
        this.rtpTimestamp = rtpTimestamp;
        this.anchorTime = anchorTime;
        this.latency = latency;
    }
}
