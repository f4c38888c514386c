package net.valroza;

/**
 * One way of searching for TVs, held by a ContentManager.
 */
public abstract class Provider {
    /**
     * The holding manager's listener, set when the provider is added to it.
     */
    public volatile ContentManager.ReleaseCallback listener;

    public abstract boolean isSupported();

    /**
     * Ends the search. Returns true only when one was running, so the manager counts each stop
     * once.
     */
    public abstract boolean release();
}
