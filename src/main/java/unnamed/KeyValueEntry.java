package unnamed;

import java.util.Map;

/**
 * Immutable entry: setValue always throws. Note the constructor takes the value first, then the
 * key.
 */
public final class KeyValueEntry implements Map.Entry {

    public String label;
    public transient String cachedString;
    public final String key;

    public final Object value;

    public KeyValueEntry(Object value, String key) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final Object setValue(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String toString() {
        // Built on first use and reused afterwards. Later changes inside the value object are not
        // reflected.
        if (cachedString == null) {
            cachedString = key + "=" + value;
        }
        return cachedString;
    }
}
