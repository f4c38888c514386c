package common.io.util;

public final class IoUtils {
    /**
     * Closes the resource, if there is one, and ignores any failure to close it.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
