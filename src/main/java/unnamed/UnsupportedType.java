/*
 * A placeholder type numbered by index that prints as a dollar sign followed by index + 1, so
 * index 0 reads "$1". H, toString and both builder methods share that text, X reports false, and
 * each derivation method throws UnsupportedOperationException instead of producing another rm1.
 */
package unnamed;

public final class UnsupportedType extends ub0
{
    public rm1 parentType;
    public final int index;

    /**
     * Shared by every override below; it always throws, so the return null after each call is only
     * there for the compiler.
     */
    public static void throwUnsupported()
    {
        throw new UnsupportedOperationException("Operation should not be attempted on " +
                UnsupportedType.class.getName());
    }

    public UnsupportedType(int index)
    {
        // The superclass gets Object.class as the raw class together with fixed arguments; index
        // is kept only for the printed number.
        super(Object.class, um1.n, wm1.A, null, 1, null, null, false);
        this.index = index;
    }

    @Override
    public final String H()
    {
        return toString();
    }

    @Override
    public final StringBuilder M(StringBuilder stringbuilder)
    {
        stringbuilder.append('$');
        stringbuilder.append(index + 1);
        return stringbuilder;
    }

    @Override
    public final StringBuilder N(StringBuilder stringbuilder)
    {
        M(stringbuilder);
        return stringbuilder;
    }

    @Override
    public final boolean X()
    {
        return false;
    }

    @Override
    public final rm1 c0(Class clazz, um1 bindings, rm1 use, rm1[] tArgs)
    {
        throwUnsupported();
        return null;
    }

    @Override
    public final rm1 e0(rm1 elemType)
    {
        throwUnsupported();
        return null;
    }

    @Override
    public final rm1 f0(Object o)
    {
        throwUnsupported();
        return null;
    }

    @Override
    public final rm1 g0(rf0 resolver)
    {
        throwUnsupported();
        return null;
    }

    @Override
    public final rm1 i0()
    {
        throwUnsupported();
        return null;
    }

    @Override
    public final rm1 j0(Object fromValue)
    {
        throwUnsupported();
        return null;
    }

    @Override
    public final rm1 k0(Object fromValue)
    {
        throwUnsupported();
        return null;
    }

    @Override
    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        M(stringbuilder);
        return stringbuilder.toString();
    }
}
