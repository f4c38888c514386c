/*
 * Implements the start, stop and destroy callbacks with empty bodies, so each call has no effect.
 */
package unnamed;

public final class NoOpLifecycleCallbacks implements ExtendedEventSource {
    @Override
    public final void onStop() {
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onStart() {
    }
}
