package unnamed;

import java.net.InetAddress;

/**
 * One receiver that the shared PTP sender serves: when it joined, when it last took part in
 * timing, and the send failures counted per socket.
 */
public final class PeerState {
    public final AirPlaySink sink;
    public final InetAddress address;
    public final long createdMillis;
    public volatile boolean failed;
    public volatile long lastTimingMillis;
    public int eventFailures;
    public long eventFailStartMillis;
    public long lastEventFailLogMillis;
    public int generalFailures;
    public long generalFailStartMillis;
    public long lastGeneralFailLogMillis;

    public PeerState(AirPlaySink sink, InetAddress address, long createdMillis) {
        this.sink = sink;
        this.address = address;
        this.createdMillis = createdMillis;
    }
}
