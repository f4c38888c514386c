/*
 * Single-method source of an object obtained through get2.
 */
package unnamed;

public interface Provider {
    public Object get2();
}
