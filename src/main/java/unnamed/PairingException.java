package unnamed;

import java.io.IOException;

/**
 * An error code that the receiver sent in a pair-setup answer (TLV tag 7): 2 is a wrong PIN, 3 a
 * receiver that is busy.
 */
public final class PairingException extends IOException {
    public final int code;

    public PairingException(int code, String message) {
        super(message);
        this.code = code;
    }
}
