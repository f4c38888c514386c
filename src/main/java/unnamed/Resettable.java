/*
 * Exposes a current value along with a way to reset it.
 */
package unnamed;

public interface Resettable {
    Object getValue();
    void reset();
}
