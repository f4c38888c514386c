package unnamed;

import java.io.IOException;

/**
 * The receiver refused the password (HTTP 401 after the digest answer).
 */
public final class AuthException extends IOException {
    public AuthException(String message) {
        super(message);
    }
}
