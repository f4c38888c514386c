package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface "app.weltalor.services.INotificationListenerService" of the notification
 * listener, which runs in its own process: ListenerBinder serves it, NotificationListenerProxy
 * calls it (codes 1 isEnabled, 2 disconnect, 3 connect).
 */
public interface MetadataCallback extends IInterface {
    /**
     * Whether track detection is running, i.e. notification access is granted.
     */
    boolean isEnabled() throws RemoteException;

    /**
     * Stops track detection.
     */
    void disconnect() throws RemoteException;

    /**
     * Starts (or restarts) track detection.
     */
    void connect() throws RemoteException;
}
