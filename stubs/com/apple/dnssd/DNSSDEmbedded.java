// A small stand-in for Apple's Bonjour (DNS-SD) Java API, com.apple.dnssd, written for this
// project. The work is handed on to JmDNS (javax.jmdns); see DNSSD.
package com.apple.dnssd;

/**
 * Starts and ends the shared mDNS engine, in Bonjour's embedded build a daemon thread, here the
 * JmDNS instances DNSSD keeps. The listener hears the outcome on a worker thread.
 */
public class DNSSDEmbedded {

    public static volatile Listener listener;

    public interface Listener {
        void onStart();

        void onEnd();

        void onError();
    }

    /**
     * Opens the JmDNS instances; the listener then hears onStart, or onError when none opens.
     */
    public static void init(Listener l) {
        listener = l;
        DNSSD.WORKERS.execute(() -> {
            try {
                DNSSD.open(0);
            } catch (DNSSDException e) {
                Listener current = take();
                if (current != null) {
                    current.onError();
                }
                return;
            }
            Listener current = listener;
            if (current != null) {
                current.onStart();
            }
        });
    }

    /**
     * Closes the JmDNS instances (kept while a service is still published); the listener then
     * hears onEnd, once.
     */
    public static void exit() {
        DNSSD.WORKERS.execute(() -> {
            DNSSD.closeIdle();
            Listener current = take();
            if (current != null) {
                current.onEnd();
            }
        });
    }

    private static synchronized Listener take() {
        Listener current = listener;
        listener = null;
        return current;
    }
}
