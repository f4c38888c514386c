package unnamed;

import android.util.SparseArray;

public final class KeyedEntryCache {
    public SparseArray<CacheEntry> entries;
    public int counter;

    /**
     * Creates an entry on first use of a key. Later calls with that key return the same instance.
     */
    public final CacheEntry getOrCreateEntry(
            final int taskHash)
    {
        var entry = entries.get(taskHash);
        if (entry == null) {
            entry = new CacheEntry();
            entries.put(taskHash, entry);
        }
        return entry;
    }
}
