/*
 * Weak reference to a CachedResource that keeps its key and cacheable flag, so both can still be
 * read after the referent is cleared and enqueued on queue.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class ResourceWeakReference extends WeakReference {
    public final boolean isMemoryCacheable;
    public final Key key;
    public ResourceHolder next;

    public ResourceWeakReference(Key key, CachedResource referent, ReferenceQueue queue) {
        super(referent, queue);
        ViewUtils.checkNotNull(key, "Argument must not be null");
        this.key = key;
        this.isMemoryCacheable = referent.cacheable;
        this.next = null;
    }
}
