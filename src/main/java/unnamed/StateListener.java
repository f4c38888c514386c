/*
 * Declares a check on a ViewState and a callback for a visibility change.
 */
package unnamed;

public interface StateListener {
    boolean shouldHandle(ViewState state);

    void onStateChanged(ViewState state, boolean visible);
}
