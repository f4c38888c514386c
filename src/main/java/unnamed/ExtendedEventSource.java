/*
 * Adds no members to Glide's lifecycle start, stop and destroy callbacks.
 */
package unnamed;

public interface ExtendedEventSource extends com.bumptech.glide.manager.LifecycleListener {
}
