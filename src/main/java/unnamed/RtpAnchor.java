package unnamed;

/**
 * Ties a frame position of the output to an RTP timestamp of one session, so any later frame
 * position maps to the RTP timestamp the receiver expects.
 */
public final class RtpAnchor {
    public final String sinkId;
    public final int protocolType;
    public final int timingProtocol;
    public final long anchorFrame;
    public final long startFrame;
    public final int rtpTimestamp;

    public RtpAnchor(String sinkId, int protocolType, int timingProtocol, long anchorFrame, long startFrame, int rtpTimestamp) {
        this.sinkId = sinkId;
        this.protocolType = protocolType;
        this.timingProtocol = timingProtocol;
        this.anchorFrame = anchorFrame;
        this.startFrame = startFrame;
        this.rtpTimestamp = rtpTimestamp;
    }

    /**
     * One RTP tick per frame; the result wraps like the 32-bit RTP field.
     */
    public final int computeTimestamp(long frame) {
        return (int) (rtpTimestamp + (frame - anchorFrame));
    }
}
