package unnamed;

import java.io.IOException;

/**
 * The receiver's access control does not let this sender in now; it can be tried again once the
 * user changed the receiver's settings. mode tells which restriction applies.
 */
public final class RetryableException extends IOException {
    public final AirPlayMode mode;

    public RetryableException(String receiver, AirPlayMode mode) {
        super("AirPlay access to " + receiver + " is restricted (acl=" + mode.rawAcl + ", act=" + mode.rawAct + ")");
        this.mode = mode;
    }
}
