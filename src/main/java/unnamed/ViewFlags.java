/*
 * Base flags; neither claims any ids, and both report disabled.
 */
package unnamed;

public abstract class ViewFlags {
    public boolean handlesIds(int[] ids) {
        return false;
    }

    public boolean isEnabled() {
        return false;
    }
}
