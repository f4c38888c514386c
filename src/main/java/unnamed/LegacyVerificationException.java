package unnamed;

import java.io.IOException;

/**
 * The receiver refused the legacy device verification (pair-verify) of a RAOP session.
 */
public final class LegacyVerificationException extends IOException {
    public LegacyVerificationException(String message) {
        super(message);
    }
}
