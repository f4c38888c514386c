/*
 * Tracks requests in a pending list and an active list, together with a reference count.
 * releaseListener is the one place that lowers the count. When the count reaches zero, it either
 * resets the manager if paused is set, or drops every active request that is also pending.
 * DeferredRelease calls that listener once a request's own release succeeds. Both reset and the
 * list pruning lock on the manager instance.
 */
package net.valroza;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentManager {
    public interface Observer {};
    public interface Listener {};
    public interface ReleaseCallback extends Observer, Listener {
        void onRelease();
    }

    public volatile Observer cache;
    public volatile Listener connection;

    public final List<Provider> pendingRequests = new ArrayList<>();
    public final List<Provider> activeRequests = new ArrayList<>();


    public int refCount;
    public boolean paused;

    public static ContentManager instance = null;

    public List<PlayerHost> listeners = new CopyOnWriteArrayList<>();

    public boolean isBusy() {
        for (Provider pendingRequest : this.pendingRequests) {
            // no pending request keeps the manager busy
        }
        return false;
    }

    public ContentManager(final Context context) {
        paused = false;
    }

    /**
     * Each call lowers refCount by one and acts only at zero or below. The loop walks a copy of
     * activeRequests, so it can remove from the real list without breaking the iterator. Example:
     * active [A, B] and pending [B] end as active [A] and pending [].
     */
    public final ReleaseCallback releaseListener = new ReleaseCallback() {
        @Override
        public void onRelease() {
            refCount--;
            if(refCount <= 0) {
                if(paused) {
                    reset();
                } else {
                    synchronized(ContentManager.this) {
                        if(!activeRequests.isEmpty()) {
                            Iterator iterator = (new ArrayList<>(activeRequests)).iterator();

                            while(iterator.hasNext()) {
                                Provider request = (Provider)iterator.next();
                                if(pendingRequests.remove(request)) {
                                    activeRequests.remove(request);
                                }
                            }
                        }
                    }
                }
            }

        }
    };

    /**
     * paused is cleared before isBusy is asked, so it ends true only when isBusy reports work;
     * otherwise every pending request is dropped.
     */
    public synchronized void reset() {
        paused = false;
        if(!this.isBusy()) {
            pendingRequests.clear();
        } else {
            paused = true;
        }

    }
}
