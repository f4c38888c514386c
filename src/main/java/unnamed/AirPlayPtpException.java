/*
 * IOException for AirPlay 2 PTP failures, built from a message with a status code, from a numeric
 * failure kind, or from a plain message.
 */
package unnamed;

import java.io.IOException;

public final class AirPlayPtpException extends IOException {
    public AirPlayPtpException(String message, int statusCode, IOException cause) {
        super(message + ", status code: " + statusCode, cause);
    }

    public AirPlayPtpException(int failure, IOException cause) {
        // Codes 1, 2 and 3 get names; any other code prints null.
        super("AirPlay 2 PTP runtime failure: " + (failure != 1 ? (failure != 2 ? (failure != 3 ? "null" : "SENDER_LOOP_FAILURE") : "NO_RECEIVER_ACTIVITY") : "SEND_FAILURE"), cause);
    }

    public AirPlayPtpException(String message) {
        super(message);
    }
}
