package unnamed;

import java.util.NoSuchElementException;

/**
 * Throw helpers: each method always throws.
 */
public final class ValidationUtils {

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }
}
