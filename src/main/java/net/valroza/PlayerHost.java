package net.valroza;

import android.net.Uri;

import java.util.Map;

/**
 * A TV found on the network, as its DNS-SD TXT record describes it. uri is the base of its REST
 * service and channels (TXT "se").
 */
public class PlayerHost {
    public final String id;
    public final String version;
    public final String name;
    public final String model;
    public final Map<String, Object> isSupport;
    public final Uri uri;

    PlayerHost(String id, String version, String name, String model, Map<String, Object> isSupport, Uri uri) {
        this.id = id;
        this.version = version;
        this.name = name;
        this.model = model;
        this.isSupport = isSupport;
        this.uri = uri;
    }
}
