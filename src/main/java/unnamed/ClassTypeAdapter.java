/*
 * Value adapter bound to one Class: castTo reuses itself for the same class and otherwise creates
 * a new adapter, wrap tags non-null values with this adapter's class and the bound type, convert
 * is unsupported, and copy shares the instance.
 */
package unnamed;

public final class ClassTypeAdapter extends ClassTypedBase
{
    /**
     * Constructor.
     *
     * @param type Instance type
     */
    public ClassTypeAdapter(final Class<?> type)
    {
        super(type);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public final ValueAdapter castTo(final Class type)
    {
        // Class objects are compared by reference; any other class gets a fresh adapter.
        if (type == this.type)
            return this;

        return new ClassTypeAdapter(type);
    }

    @Override
    public final Object convert(final Object a)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final ValueWrapper wrap(final Object a)
    {
        return (a == null) ? null : new ValueWrapper(ClassTypeAdapter.class, this.type, a);

    }

    @Override
    public final ValueAdapter copy()
    {
        return this;
    }
}
