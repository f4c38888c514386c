package unnamed;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * One RTSP session with an AirPlay receiver (RaopSession for AirPlay 1, Airplay2Session), as
 * AirPlaySink and AirPlayOutput drive it: onFinish sets it up, onRequest starts recording,
 * dispatch and onRange move the playback start to an anchor, onSpan flushes and tears it down.
 */
public interface CommandListener {

    /**
     * Waits for the anchor (a stereo pair shares one) and starts playback there.
     */
    default void dispatch(SyncCallback event) throws IOException {
        SyncPoint p = event.awaitAnchor();
        onRange(p.sequence, p.rtpTimestamp);
    }

    void onRange(int sequence, int rtpTimestamp) throws IOException;

    void onSpan(int sequence, int rtpTimestamp);

    /**
     * Keeps the session alive; AirPlayOutput's worker calls it every few seconds.
     */
    void onReset() throws IOException;

    void onRequest(int sequence, int rtpTimestamp)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException;

    void onData(byte[] data) throws IOException;

    void onFlag(boolean state);

    void onFinish() throws Exception;

    void onPayload(byte[] buffer) throws IOException;

    void setVolume(int volume) throws IOException;

}
