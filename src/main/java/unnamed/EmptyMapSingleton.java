/*
 * Provides one shared EmptyMapSingleton and a shared lock object, both created once when the class
 * loads.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class EmptyMapSingleton extends BaseMapHolder implements Serializable {
    public static final EmptyMapSingleton EMPTY;

    public static final Object LOCK;

    /**
     * Transient, so serialization skips it; the shared instance starts with it null.
     */
    public transient HashMap cache;

    static {
        Map emptyMap = Collections.EMPTY_MAP;
        Map emptyMap2 = Collections.EMPTY_MAP;

        EMPTY = new EmptyMapSingleton();
        EMPTY.cache = null;

        LOCK = new Object();
    }

    public EmptyMapSingleton() {
        super(0);
    }
}
