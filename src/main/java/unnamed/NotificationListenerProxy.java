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
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The stub checks this interface token before acting on the call.
            data.writeInterfaceToken("app.weltalor.services.INotificationListenerService");
            this.remote.transact(1, data, reply, 0);
            // Rethrows an exception sent back by the remote side before the reply is read.
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            // Both parcels are recycled even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void disconnect() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("app.weltalor.services.INotificationListenerService");
            this.remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void connect() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("app.weltalor.services.INotificationListenerService");
            this.remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
