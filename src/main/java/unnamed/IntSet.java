/*
 * Read-only view of a set of int values: emptiness, size and membership.
 */
package unnamed;

public interface IntSet {
    boolean isEmpty();

    int size();

    boolean contains(int value);
}
