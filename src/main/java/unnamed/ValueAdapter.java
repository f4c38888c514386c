/*
 * Serializable contract for adapters that check compatibility, cast to a type, convert or wrap
 * values, and copy themselves.
 */
package unnamed;

import java.io.Serializable;

public abstract class ValueAdapter implements Serializable {
    public abstract boolean isCompatible(ValueAdapter other);

    public abstract ValueAdapter castTo(Class<?> type);

    public abstract Object convert(Object value);

    public abstract ValueWrapper wrap(Object value);

    public abstract ValueAdapter copy();
}
