/*
 * Checked exception carrying only an integer code, with no message.
 */
package unnamed;

public final class CodedException extends Exception {

    public final int code;

    public CodedException(int code) {
        this.code = code;
    }
}
