package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;

public final class SecretBytes {
    public final byte[] bytes;

    public SecretBytes(final byte[] bytes) {
        // The copy keeps later changes to the caller's array from reaching this object.
        this.bytes = Arrays.copyOf(bytes, bytes.length);
    }

    public static final SecureRandom random = new SecureRandom();
}
