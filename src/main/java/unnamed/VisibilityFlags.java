/*
 * Holds three flags; isActive is true only when visible and either forced or requested.
 */
package unnamed;

public final class VisibilityFlags {
    public boolean visible;
    public boolean requested;
    public boolean forced;

    public final boolean isActive() {
        return (this.forced || this.requested) && this.visible;
    }
}
