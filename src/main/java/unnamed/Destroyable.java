/*
 * A single callback through which an implementor releases its own resources.
 */
package unnamed;

public interface Destroyable {
    void destroy();
}
