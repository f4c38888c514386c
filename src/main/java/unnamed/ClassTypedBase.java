package unnamed;

public abstract class ClassTypedBase extends ValueAdapter
{
    public final Class type;

    public ClassTypedBase(Class type) {
        this.type = type;
    }

    @Override
    public boolean isCompatible(ValueAdapter writerProvider) {
        return writerProvider.getClass() == this.getClass() &&
            ((ClassTypedBase) writerProvider).type == this.type;
    }
}
