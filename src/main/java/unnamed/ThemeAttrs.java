package unnamed;

public abstract class ThemeAttrs
{
    /**
     * Holds a single attribute id; index 0 is its only position.
     */
    public static final int[] styleableAttrs = {
        2130969476
    };


}
