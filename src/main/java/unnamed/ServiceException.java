/*
 * Checked exception pairing a message with the failure that caused it.
 */
package unnamed;

public final class ServiceException extends Exception {
    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
