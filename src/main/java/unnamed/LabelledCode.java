package unnamed;

/**
 * Pairs an integer code with its label; neither field changes after construction.
 */
public final class LabelledCode {
    public final int code;

    public final String label;

    public LabelledCode(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
