/*
 * Immutable pair of a label and an enabled flag. Its two constructors take the same values in
 * opposite order and set the same fields.
 */
package unnamed;

public final class FlaggedText {
    public final String label;
    public final boolean enabled;

    public FlaggedText(boolean enabled, String label) {
        this.enabled = enabled;
        this.label = label;
    }

    public FlaggedText(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }
}
