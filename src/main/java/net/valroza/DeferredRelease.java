/*
 * Releases one request and calls the manager's releaseListener only when release() returns true,
 * so refCount drops once per successful release.
 */
package net.valroza;

public class DeferredRelease implements Runnable {
    public final ContentManager manager;
    public final Provider request;

    public DeferredRelease(final ContentManager manager, final Provider request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void run() {
        if(this.request.release()) {
            manager.releaseListener.onRelease();
        }
    }
}
