package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side Binder proxy. Codes 1 (isEnabled), 2 (disconnect) and 3 (connect) must match the
 * receiving stub. remote must be set before any call.
 */
public final class NotificationListenerProxy implements MetadataCallback {

    public IBinder remote;

    public NotificationListenerProxy() {
    }

    @Override
    public final boolean isEnabled() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            // The stub checks this interface token before acting on the call.
            obtain.writeInterfaceToken("app.weltalor.services.INotificationListenerService");
            this.remote.transact(1, obtain, obtain2, 0);
            // Rethrows an exception sent back by the remote side before the reply is read.
            obtain2.readException();
            return obtain2.readInt() != 0;
        } finally {
            // Both parcels are recycled even when transact or readException throws.
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void disconnect() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("app.weltalor.services.INotificationListenerService");
            this.remote.transact(2, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final void connect() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("app.weltalor.services.INotificationListenerService");
            this.remote.transact(3, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
