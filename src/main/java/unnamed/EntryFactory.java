package unnamed;

import java.util.function.Function;

/**
 * Creates the map entries of AirPlayDiscovery: kind 0 a DeviceEntry per device id, kind 1 a
 * ValueHolder per timing group id.
 */
public final class EntryFactory implements Function<Object, Object> {
    public final int kind;

    public EntryFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object key) {
        return kind == 0 ? new DeviceEntry((String) key) : new ValueHolder((String) key);
    }
}
