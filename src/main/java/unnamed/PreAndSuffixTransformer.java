/*
 * Wraps a string between a fixed prefix and suffix that are set at construction.
 */
package unnamed;

public final class PreAndSuffixTransformer extends StringTransformer {
    public final String prefix;
    public final String suffix;

    public PreAndSuffixTransformer(String prefix, String suffix) {
        super(0);
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public final String wrap(String value) {
        // With prefix "<" and suffix ">", wrap("b") gives "<b>"; a null part is concatenated as
        // "null".
        return prefix + value + suffix;
    }

    @Override
    public final String toString() {
        return "[PreAndSuffixTransformer('" + prefix + "','" + suffix + "')]";
    }
}
