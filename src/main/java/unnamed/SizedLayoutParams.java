package unnamed;

/**
 * Adds nothing to the base; width and height pass straight through.
 */
public final class SizedLayoutParams extends LayoutParamsBase {
    public SizedLayoutParams(int width, int height) {
        super(width, height);
    }
}
