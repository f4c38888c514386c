package unnamed;

import java.util.Map;

public final class KeyedValueTable {

    public final SerializerBucket[] buckets;
    public final int mask;

    public KeyedValueTable(LinkedMap linkedMap) {
        int size = ((LruCache) linkedMap.cache).map.size();
        // Capacity is at least twice the size up to 64 entries, then 1.25 times, rounded up to a
        // power of two no lower than 8. For example, 10 entries need 20 and get 32; 100 entries
        // need 125 and get 128.
        int minCapacity = size <= 64 ? size + size : size + (size >> 2);
        int capacity = 8;
        while (capacity < minCapacity) {
            capacity += capacity;
        }
        int tableMask = capacity - 1;
        this.mask = tableMask;
        SerializerBucket[] table = new SerializerBucket[capacity];
        for (Map.Entry entry : (Iterable<Map.Entry>) (EntrySetView) ((LruCache) linkedMap.cache).entrySet()) {
            AbstractPageRenderer abstractPageRenderer = (AbstractPageRenderer)entry.getKey();
            ValueSerializer provider = (ValueSerializer)entry.getValue();
            int index = tableMask & abstractPageRenderer.hash;
            // Each new bucket is put in front of the chain already at that index.
            table[index] = new SerializerBucket(table[index], abstractPageRenderer, provider);
        }
        this.buckets = table;
    }

    public final ValueSerializer findByKey(TypeDescriptor type) {
        // Matches only untyped buckets whose type equals the argument. Returns null when no bucket
        // matches.
        SerializerBucket bucket = this.buckets[(type.hashCode() - 1) & this.mask];
        if (bucket != null) {
            while (bucket.typed || !type.equals(bucket.type)) {
                bucket = (SerializerBucket) bucket.next;
                if (bucket != null) {
                    continue;
                }
                return null;
            }
            return bucket.value;
        }
        return null;
    }

    public final ValueSerializer findByType(Class clazz) {
        int currentMask = this.mask;
        // Indexed by the hash of the class name. Matches by class identity and skips typed
        // buckets.
        int hashCode = clazz.getName().hashCode() & currentMask;
        SerializerBucket bucket = this.buckets[hashCode];
        if (bucket != null) {
            if (bucket.rawClass != clazz || bucket.typed) {
                while (true) {
                    bucket = (SerializerBucket) bucket.next;
                    if (bucket == null) {
                        break;
                    }
                    if (bucket.rawClass == clazz && !bucket.typed) {
                        return bucket.value;
                    }
                }
            } else {
                return bucket.value;
            }
            return null;
        }
        return null;
    }
}
