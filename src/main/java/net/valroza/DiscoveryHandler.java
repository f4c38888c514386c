package net.valroza;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import common.data.support.util.MapCodec;

public class DiscoveryHandler extends Provider {

    /**
     * ConcurrentHashMap rejects null keys and values.
     */
    public final Map<String, Long> lastSeen = new ConcurrentHashMap();

    static {
        HashMap globalFilter = new HashMap();
        globalFilter.put("type", "discover");
        MapCodec.serialize(globalFilter);
    }

    public DiscoveryHandler(Context context) {
    }

    /**
     * Always reports this provider as unsupported.
     */
    @Override
    public boolean isSupported() {
        return false;
    }
}
