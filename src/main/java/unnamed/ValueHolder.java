package unnamed;

import java.util.HashMap;

/**
 * Holds a fixed key, a mutable value, a dirty flag and a map of listeners.
 */
public final class ValueHolder {

    public final String key;
    public final HashMap listeners = new HashMap();
    public String value;
    public boolean dirty;

    public ValueHolder(String key) {
        this.key = key;
    }
}
