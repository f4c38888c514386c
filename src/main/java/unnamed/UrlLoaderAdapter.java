package unnamed;

import java.util.ArrayDeque;

/**
 * Builds a load for an o80 model, passing it through the optional model cache before applying the
 * timeout.
 */
public final class UrlLoaderAdapter implements gr0 {

    /**
     * Default of 2500 stored under Glide's HttpGlideUrlLoader timeout key.
     */
    public static final Option TIMEOUT_OPTION = Option.a(2500, "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout");
    public final DispatchWrapper modelCache;

    public UrlLoaderAdapter(DispatchWrapper modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public final boolean handles(Object model) {
        return true;
    }

    @Override
    public final fr0 buildLoadData(Object model, int width, int height, Options options) {
        o80 url = (o80) model;
        if (modelCache != null) {
            dr0 cache = (dr0) modelCache.target;
            er0 key = er0.a(url);
            Object cached = cache.a(key);
            ArrayDeque queue = er0.b;
            // er0.b is shared static state, so the offer is made under its lock.
            synchronized (queue) {
                queue.offer(key);
            }
            o80 cachedUrl = (o80) cached;
            if (cachedUrl == null) { // store the model under its own key
                cache.d(er0.a(url), url);
            } else {
                url = cachedUrl;
            }
        }

        // Read per request, so options can override the default.
        int timeout = (Integer) options.get(TIMEOUT_OPTION);
        return new fr0(url, new wa0(url, timeout));
    }
}
