/*
 * Answers type lookups for exactly two classes. with returns a MultiTypeLookupMap holding both
 * pairs plus the new one, leaving this instance unchanged.
 */
package unnamed;

public final class TypeLookupMap extends TypeLookup {
    public final TypeHandler value1;
    public final TypeHandler value2;
    public final Class keyClass1;
    public final Class keyClass2;

    public TypeLookupMap(final TypeLookupFactory typeSerializerConverter, final Class keyClass1, final TypeHandler value1, final Class keyClass2, final TypeHandler value2) {
        super();
        this.keyClass1 = keyClass1;
        this.value1 = value1;
        this.keyClass2 = keyClass2;
        this.value2 = value2;
    }

    @Override
    public final TypeHandler lookup(final Class clazz) {
        // Compared by identity, so subclasses never match; if both keys are the same class, value1
        // wins.
        if (keyClass1 == clazz) {
            return this.value1;
        }
        if (keyClass2 == clazz) {
            return this.value2;
        }
        // Null for any other class.
        return null;
    }

    @Override
    public final TypeLookup with(final Class key, final TypeHandler value) {
        return new MultiTypeLookupMap(this, new ServiceBinding[]{new ServiceBinding(keyClass1, value1), new ServiceBinding(keyClass2, value2), new ServiceBinding(key, value)});
    }
}
