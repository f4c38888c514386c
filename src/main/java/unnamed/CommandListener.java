package unnamed;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public interface CommandListener {

    /**
     * Default forwards the event's sync point start and end to onRange; implementers need only
     * handle onRange.
     */
    default void dispatch(SyncCallback event) {
        SyncPoint p = event.getSyncPoint();
        onRange(p.start, p.end);
    }

    void onRange(int start, int end);

    void onSpan(int start, int end);

    void onReset();

    void onSelect(int index);

    void onRequest(int start, int end)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException;

    void onData(byte[] data);

    void onFlag(boolean state);

    void onFinish() throws Exception;

    void onPayload(byte[] buffer);

}
