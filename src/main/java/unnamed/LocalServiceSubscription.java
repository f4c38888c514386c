/*
 * Routes a local GENA subscription's lifecycle by the mode chosen in its constructor. Mode 0 is
 * built from a SubscriptionHolder with a caller-supplied duration and callback URLs. It answers
 * each event by queuing a GenaEventSender on the context's thread pool and ignores establishment
 * and end. Mode 1 is built from a LocalSubscriptionCallback and calls that callback directly under
 * its lock for events, attaching or detaching itself on establishment and end.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.LocalGENASubscription;
import org.jupnp.model.meta.LocalService;

/**
 * Local GENA subscription that either hands received events to an executor (mode 0)
 * or notifies a {@link LocalSubscriptionCallback} (mode 1).
 */
public final class LocalServiceSubscription extends LocalGENASubscription {
    public final Runnable callback;
    public final int mode;

    public LocalServiceSubscription(SubscriptionHolder callback, LocalService service, Integer requestedDurationSeconds, List callbackURLs) throws Exception {
        super(service, requestedDurationSeconds, callbackURLs);
        this.callback = callback;
        mode = 0;
    }

    public LocalServiceSubscription(LocalSubscriptionCallback callback, LocalService service) throws Exception {
        // No duration limit and no callback URLs, since events go straight to the callback object.
        super(service, Integer.MAX_VALUE, Collections.EMPTY_LIST);
        this.callback = callback;
        mode = 1;
    }

    private void close() {
    }

    private void cancel(CancelReason reason) {
    }

    @Override
    public final void eventReceived() {
        switch (mode) {
            case 0: {
                UpnpServiceContext context = (UpnpServiceContext) ((SubscriptionHolder) callback).context;
                ThreadPoolExecutor executor = context.executors.pool;
                ResponseSender upnpResponseSender = context.sender;
                // Only queues the send, so this returns before the event goes out.
                executor.execute(new GenaEventSender(upnpResponseSender.service, this));
                return;
            }
            default: {
                LocalSubscriptionCallback callback = (LocalSubscriptionCallback) this.callback;
                synchronized (callback) {
                    // Holding the callback's lock keeps the notification and the sequence
                    // increment together, so the callback sees the sequence number before it
                    // advances.
                    LocalSubscriptionCallback.LOG.fine("Local service state updated, notifying callback, sequence is: " + getCurrentSequence());
                    callback.eventReceived(this);
                    incrementSequence();
                }
            }
        }
    }

    @Override
    public final void established() {
        switch (mode) {
            case 0:
                return;
            default:
                LocalSubscriptionCallback callback = (LocalSubscriptionCallback) this.callback;
                synchronized (callback) {
                    callback.setSubscription(this);
                }
                return;
        }
    }

    @Override
    public final void ended(CancelReason reason) {
        switch (mode) {
            case 0:
                return;
            default:
                LocalSubscriptionCallback callback = (LocalSubscriptionCallback) this.callback;
                synchronized (callback) {
                    // Detaches on any cancel reason; the reason itself is not used.
                    callback.setSubscription(null);
                }
        }
    }

}
