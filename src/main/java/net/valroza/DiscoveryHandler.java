/*
 * A provider stub that reports itself unsupported; it ignores the Context it is given and declares
 * a concurrent map of last-seen times keyed by string.
 */
package net.valroza;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.valroza.util.Codec;

public class DiscoveryHandler extends Provider {

    public final Map<String, Long> lastSeen = new ConcurrentHashMap();

    static {
        HashMap globalFilter = new HashMap();
        globalFilter.put("type", "discover");
        Codec.serialize(globalFilter);
    }

    public DiscoveryHandler(Context context) {
    }

    @Override
    public boolean isSupported() {
        // Returning false tells callers that this provider cannot be used.
        return false;
    }

    /**
     * An unsupported provider never starts a search, so there is none to end.
     */
    @Override
    public boolean release() {
        return false;
    }
}
