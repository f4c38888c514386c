/*
 * Holds a source class, target class and hr0 converter in public final fields set by the
 * constructor.
 */
package unnamed;

public final class ConverterEntry {
    public final Class sourceType;
    public final Class targetType;
    public final hr0 converter;

    public ConverterEntry(Class sourceType, Class targetType, hr0 converter) {
        this.sourceType = sourceType;
        this.targetType = targetType;
        this.converter = converter;
    }
}
