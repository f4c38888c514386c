/*
 * Holds one shared DefaultHolder instance, built once with value 2 at class load.
 */
package unnamed;

public final class DefaultHolder extends BaseVariant {
    public static final DefaultHolder DEFAULT;

    static {
        DEFAULT = new DefaultHolder(2);
    }

    public DefaultHolder(int i) {
        super(i);
    }
}
