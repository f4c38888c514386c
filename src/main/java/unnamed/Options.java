package unnamed;

import java.security.MessageDigest;

public final class Options implements Key {

    public final HashCachingArrayMap values = new HashCachingArrayMap(0);

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // Entries are digested in the map's index order, so the resulting digest depends on that
        // order.
        for (int i = 0; i < values.size; i++) {
            Option key = (Option) values.keyAt(i);
            Object value = values.valueAt(i);

            CacheKeyUpdater callback = key.cacheKeyUpdater;

            // Key bytes are computed once and cached on the Option, then reused by every Options
            // that holds it.
            if (key.keyBytes == null) {
                key.keyBytes = key.keyName.getBytes(Key.CHARSET);
            }
            callback.update(key.keyBytes, value, messageDigest);
        }
    }

    public Object getOptionValue(Option option) {
        Object value;
        // containsKey is checked rather than a null result, so an explicitly stored null is
        // returned instead of the default.
        if (values.containsKey(option)) {
            value = values.get(option);
        } else {
            value = option.defaultValue;
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" +
                "values=" + values +
                '}';
    }
}
