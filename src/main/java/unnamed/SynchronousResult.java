package unnamed;

/**
 * A Resettable that holds a constant value.
 * Reset is a no-op for this type.
 */
public final class SynchronousResult implements Resettable {

    /**
     * Returned unchanged by getValue; reset leaves it as it is.
     */
    public final Object value;

    public SynchronousResult(Object value) {
        this.value = value;
    }

    @Override
    public void reset() {}

    @Override
    public Object getValue() { return value; }
}
