package unnamed;

import java.io.IOException;

/**
 * The receiver asked for pairing (HTTP 470) before it accepts a session.
 */
public final class ConnectionException extends IOException {
    public ConnectionException(String message) {
        super(message);
    }
}
