package unnamed;

import android.graphics.Typeface;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.jupnp.model.UnsupportedDataException;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.RemoteGENASubscription;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.message.gena.IncomingEventRequestMessage;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;

/**
 * Runs one of many small tasks chosen by kind. The meaning and type of payload and target depend
 * on kind, and a mismatch fails with ClassCastException when run.
 */
public final class MultiTaskRunnable implements Runnable {

    public final Object payload;
    public final int kind;
    public final Object target;

    /**
     * Builds a kind 0 task whose payload is a working list reused on every run.
     */
    public MultiTaskRunnable(TimeoutMonitor monitor) {
        this.kind = 0;
        this.target = monitor;
        this.payload = new ArrayList();
    }

    @Override
    public final void run() {
        int kind = this.kind;
        switch (kind) {
            // The list is cleared before and after each check so no entry stays held between runs.
            // Any exception from checking is dropped and the list is still cleared.
            case 0: {
                ((ArrayList) this.payload).clear();

                try {
                    ((ArrayList) this.payload).addAll(Collections.singletonList(((TimeoutMonitor) this.target).entry));

                    // Entries are checked against a cutoff of one and a half intervals ago
                    long nanoTime;
                    // The interval is read under the monitor's lock.
                    synchronized (((TimeoutMonitor) this.target).lock) {
                        // For example, an interval of 1,000,000 gives a cutoff of now minus
                        // 1,500,000; the cast drops any fraction.
                        nanoTime = (long) (System.nanoTime() - ((TimeoutMonitor) this.target).interval * 1.5);
                    }
                    for (MonitoredEntry entry : (ArrayList<MonitoredEntry>) this.payload) {
                        TimeoutMonitor.checkTimeout((TimeoutMonitor) this.target, entry, nanoTime);
                    }
                } catch (Exception e) {
                }

                ((ArrayList) this.payload).clear();
                return;
            }
            // The menu callback is told of the mode change first. The popup is shown only while
            // the menu view is attached to a window, and only if it has an anchor.
            case 1: {
                PopupHelper popup = (PopupHelper) this.payload;
                ActionMenuHandler handler = (ActionMenuHandler) this.target;
                MenuModel menu = handler.menu;
                if (menu != null) {
                    MenuModelCallback callback = menu.callback;
                    if (callback != null) {
                        callback.onMenuModeChange(menu);
                    }
                }
                View menuView = (View) handler.menuView;
                if (menuView != null && menuView.getWindowToken() != null) {
                    if (!popup.isShowing()) {
                        if (popup.anchorView != null) {
                            popup.showPopup(0, 0, false, false);
                            handler.overflowPopup = popup;
                        }
                    } else {
                        handler.overflowPopup = popup;
                    }
                }
                // Cleared on every path, including when nothing was shown.
                handler.pendingOpenRunnable = null;
                return;
            }
            case 2:
                ((SocketConnection) this.target).sendFrame((Frame) this.payload);
                return;
            case 3:
                ((SocketConnection) this.target).write((ByteBuffer) this.payload);
                return;
            // The permit is released only after the task returns normally. If the task throws, the
            // permit stays taken.
            case 4:
                ((Runnable) this.payload).run();
                ((Semaphore) this.target).release();
                return;
            // Success: no error, with the resolved addresses.
            case 5:
                ((LookupCallback) ((DispatchTask2) this.target).callback).onResult(null, (InetAddress[]) this.payload);
                return;
            // Failure: the error, with no addresses.
            case 6: {
                ((LookupCallback) ((DispatchTask2) this.target).callback).onResult((Exception) this.payload, null);
                return;
            }
            case 7: {
                FontLoadCallback fontLoadCallback = (FontLoadCallback) this.payload;
                Typeface typeface = (Typeface) this.target;
                DrawableUtils2 receiver = (DrawableUtils2) fontLoadCallback.receiver;
                // With no receiver the loaded typeface is dropped.
                if (receiver != null) {
                    receiver.setTypefaceCompat(typeface);
                }
                return;
            }
            case 8: {
                ResultCallback d = (ResultCallback) this.payload;
                // A null callback means nobody waits for the result.
                if (d != null) {
                    d.onError((ErrorResult) this.target);
                }
                return;
            }
            case 9: {
                ResultCallback callback = (ResultCallback) this.payload;
                if (callback != null) {
                    callback.onSuccess(((ValueRequest) this.target).holder.getValue());
                }
                return;
            }
            case 10: {
                ArrayList<WriteRequest> arrayList = (ArrayList<WriteRequest>) this.payload;
                WriteRequest writeRequest = (WriteRequest) this.target;
                // Removing and notifying only while the request is still listed means a second run
                // sends no second notification.
                if (arrayList.contains(writeRequest)) {
                    arrayList.remove(writeRequest);
                    StringHelper.notifyRemoved(writeRequest.client.userClient, writeRequest.id);
                }
                return;
            }
            case 11: {
                ChangeEvent event = (ChangeEvent) this.payload;
                // Focus comes first so the keyboard opens for this view. "input_method" is
                // Context.INPUT_METHOD_SERVICE and flag 1 is SHOW_IMPLICIT.
                event.inputView.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) ((ContextHolder) this.target).context
                        .getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(event.inputView, 1);
                }
                return;
            }
            case 12: {
                GlideThreadFactory threadFactory = (GlideThreadFactory) this.target;
                // The policy applies to the current thread: any network access on it kills the
                // process.
                if (threadFactory.preventNetworkOperations) {
                    StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build();
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                try {
                    ((Runnable) this.payload).run();
                    return;
                } catch (Throwable e) {
                    threadFactory.uncaughtThrowableStrategy.getClass();
                    if (Log.isLoggable("GlideExecutor", 6)) {
                        Log.e("GlideExecutor", "Request threw uncaught throwable", e);
                        return;
                    }
                    return;
                }
            }
            case 13: {
                SinkStatusTracker sst = (SinkStatusTracker) this.target;
                ResultListener listener = (ResultListener) sst.listener;
                try {
                    // An exception thrown by onSuccess itself also reaches onError.
                    listener.onSuccess(((ErrorLog) sst.parser).parse((Map) this.payload));
                    return;
                } catch (Exception e) {
                    listener.onError(ErrorResult.fromException(e));
                    return;
                }
            }
            case 14:
                ((FailureListener) this.payload).onFailure((Exception) this.target);
                return;
            case 15: {
                ServiceListenerState state = (ServiceListenerState) this.payload;
                ResolvedServiceEvent event = (ResolvedServiceEvent) this.target;
                // Checking and updating the added services happens under the state's lock.
                synchronized (state) {
                    ServiceDescription info = event.info;
                    if (info != null && info.hasData()) {
                        // Services are keyed by name and type joined with a dot.
                        String qualifiedName = event.name + "." + event.type;
                        ServiceDescription previous = (ServiceDescription) state.addedServices.get(qualifiedName);
                        // A service that is equal and has the same text bytes is not reported again
                        boolean alreadyResolved = false;
                        if (previous != null && info.equals(previous)) {
                            byte[] textBytes = info.getTextBytes();
                            byte[] previousTextBytes = previous.getTextBytes();
                            if (textBytes.length == previousTextBytes.length) {
                                alreadyResolved = true;
                                for (int index = 0; index < textBytes.length; index++) {
                                    if (textBytes[index] != previousTextBytes[index]) {
                                        alreadyResolved = false;
                                        break;
                                    }
                                }
                            }
                        }
                        if (alreadyResolved) {
                            ServiceListenerState.logger.finer("Service Resolved called for a service already resolved: "
                                    + event);
                        } else {
                            // The listener is notified only when putIfAbsent or replace actually
                            // changes the map. A concurrent change to the same key therefore gives
                            // no notification here.
                            ConcurrentHashMap addedServices = state.addedServices;
                            if (previous == null) {
                                if (addedServices.putIfAbsent(qualifiedName, ((ServiceDescriptionImpl) info).clone()) == null) {
                                    ((ServiceResolveListener) state.listener).serviceResolved(event);
                                }
                            } else if (addedServices.replace(qualifiedName, previous, ((ServiceDescriptionImpl) info).clone())) {
                                ((ServiceResolveListener) state.listener).serviceResolved(event);
                            }
                        }
                    } else {
                        // An event without data is only logged and never stored.
                        ServiceListenerState.logger.warning("Service Resolved called for an unresolved event: " + event);
                    }
                }
                return;
            }
            case 16: {
                // The registry's handler for this event has no work to do
                DeviceRegistry registry = (DeviceRegistry) this.payload;
                RegistryCore core = ((LocalDeviceItems) this.target).registry;
                return;
            }
            case 17: {
                LocalDeviceItems items = (LocalDeviceItems) this.target;

                try {
                    LocalDeviceItems.log.finer("Sleeping some milliseconds to avoid flooding the network with ALIVE msgs");
                    // Waits a random 0 to 99 ms before sending. An interrupt is only logged, the
                    // alive message is still sent, and the interrupt status stays cleared.
                    Thread.sleep(items.random.nextInt(100));
                } catch (InterruptedException e) {
                    LocalDeviceItems.log.severe("Background execution interrupted: " + e.getMessage());
                }

                NotificationFactory factory = items.registry.upnpService.protocolFactory;
                LocalDevice localDevice = (LocalDevice) this.payload;
                new AliveNotifier(factory.upnpService, localDevice).run();
                return;
            }
            case 18: {
                RemoteGENASubscription remoteGENASubscription = (RemoteGENASubscription) this.payload;
                UnsupportedDataException e = (UnsupportedDataException) this.target;
                remoteGENASubscription.invalidMessage(e);
                return;
            }
            case 19: {
                EventReceiver.log.fine("Calling active subscription with event state variable values");
                RemoteGENASubscription subscription = (RemoteGENASubscription) this.payload;
                IncomingEventRequestMessage msg = (IncomingEventRequestMessage) this.target;
                // Sequence number and values are passed together so the subscription can order
                // events.
                subscription.receive(msg.getSequence(), msg.getStateVariableValues());
                return;
            }
            case 20: {
                // The registry's handler for this event has no work to do
                DeviceRegistry registry = (DeviceRegistry) this.payload;
                RemoteDevice device = (RemoteDevice) ((RemoteDeviceEntry) this.target).device;
                return;
            }
            case 21: {
                DeviceRegistry registry2 = (DeviceRegistry) this.payload;
                RemoteDevice remoteDevice = (RemoteDevice) this.target;
                registry2.handleRemoteDevice(remoteDevice);
                return;
            }
            case 22:
                ((ResultHolder) this.payload).accept(this.target);
                return;
            case 23: {
                UnsubscribeSender sender = (UnsubscribeSender) this.target;
                RemoteGENASubscription remoteGENASubscription = sender.subscription;
                StreamResponseMessage streamResponseMessage = (StreamResponseMessage) this.payload;
                // A null response means none arrived, which counts as a failed unsubscribe.
                if (streamResponseMessage == null) {
                    UnsubscribeSender.log.fine("Unsubscribe failed, no response received");
                    remoteGENASubscription.end(CancelReason.UNSUBSCRIBE_FAILED, null);
                } else if (((UpnpResponse) streamResponseMessage.getOperation()).isFailed()) {
                    UnsubscribeSender.log.fine("Unsubscribe failed, response was: " + streamResponseMessage);
                    remoteGENASubscription.end(CancelReason.UNSUBSCRIBE_FAILED, (UpnpResponse) streamResponseMessage.getOperation());
                } else {
                    UnsubscribeSender.log.fine("Unsubscribe successful, response was: " + streamResponseMessage);
                    // A null reason ends the subscription as a normal unsubscribe.
                    remoteGENASubscription.end(null, (UpnpResponse) streamResponseMessage.getOperation());
                }
                return;
            }
            // Every kind not listed above, including values past 23, is handled as an HTTP
            // connection.
            default: {
                ConnectionDestination destination = (ConnectionDestination) this.target;
                HttpConnectionImpl connection = (HttpConnectionImpl) this.payload;
                try {
                    // Keep handling while the connection hands over to another one
                    ConnectionHandle current = connection;
                    try {
                        while (true) {
                            ConnectionHandle next = current.handle();
                            // A handle returning itself is done; a different handle takes over and
                            // is handled next.
                            if (next == current) {
                                return;
                            }
                            current = next;
                        }
                    } catch (IOException e) {
                        // An interrupted read is ignored and leaves the counter and queue
                        // unchanged.
                        if (e instanceof InterruptedIOException) {
                            ClientLog.LOG.ignore(e);
                        } else {
                            ClientLog.LOG.debug(e);
                            synchronized (destination) {
                                // Any other I/O error gives up a pending connection and fails the
                                // oldest queued exchange. The exchange is failed only if it
                                // accepts status 9.
                                destination.pendingConnections--;
                                if (destination.queue.size() > 0) {
                                    Exchange exchange = (Exchange) destination.queue.remove(0);
                                    if (exchange.setStatus(9)) {
                                        exchange.eventListener.onException(e);
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    try {
                        // The connection is always returned, after a normal finish as well as
                        // after an error.
                        destination.returnConnection(connection, true);
                    } catch (IOException e2) {
                        ClientLog.LOG.debug(e2);
                    }
                }
                return;
            }
        }
    }

    /**
     * Here payload comes before target; the other constructors order their arguments differently.
     */
    public MultiTaskRunnable(Object payload, Object target, int kind, boolean marker) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    public MultiTaskRunnable(Object source, Object payload, Object target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Always builds a kind 16 task.
     */
    public MultiTaskRunnable(LocalDeviceItems target, DeviceRegistry payload, LocalDevice device) {
        this.kind = 16;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Here target comes before kind, and payload comes last.
     */
    public MultiTaskRunnable(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
}
