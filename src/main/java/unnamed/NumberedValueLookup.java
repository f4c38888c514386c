/*
 * Looks up the Numbered value matching an integer number.
 */
package unnamed;

public interface NumberedValueLookup {
    Numbered findValueByNumber(int number);
}
