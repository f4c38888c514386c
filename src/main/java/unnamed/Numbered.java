/*
 * Contract for objects that report an integer number.
 */
package unnamed;

public interface Numbered {
    int getNumber();
}
