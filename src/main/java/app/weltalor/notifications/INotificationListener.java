/*
 * Defines a Binder interface with three calls: asking whether playback is active, requesting a
 * reconnect and requesting a disconnect. Stub passes incoming transactions to an implementation,
 * and Proxy sends calls to a remote IBinder. Both sides must agree on the descriptor string and on
 * codes 1, 2 and 3 for the three methods in that order, so changing one side alone breaks the
 * calls.
 */
package app.weltalor.notifications;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INotificationListener extends IInterface {
    boolean isPlaybackActive() throws RemoteException;

    void requestReconnect() throws RemoteException;

    void requestDisconnect() throws RemoteException;

    /**
     * Implementations extend Stub. The constructor registers this object under the descriptor, so
     * local lookups by that descriptor resolve to it.
     */
    abstract class Stub extends Binder implements INotificationListener {
        public static final int defaultCode = 0;

        public Stub() {
            this.attachInterface(this, "app.weltalor.services.INotificationListenerService");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws
                RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query. Answering with the
                // same string the Proxy writes lets callers check which interface they reached.
                case INTERFACE_TRANSACTION:
                    reply.writeString("app.weltalor.services.INotificationListenerService");
                    return true;
                case 1:
                    // enforceInterface rejects a call whose token does not match the descriptor,
                    // so each case checks it before doing anything.
                    data.enforceInterface("app.weltalor.services.INotificationListenerService");
                    boolean result = isPlaybackActive();
                    // writeNoException must come before the result, because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface("app.weltalor.services.INotificationListenerService");
                    requestReconnect();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("app.weltalor.services.INotificationListenerService");
                    requestDisconnect();
                    reply.writeNoException();
                    return true;
                // Codes other than 1 to 3 fall back to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Runs on the calling side. Each call writes the interface token, makes a blocking
         * transaction (flags 0), rethrows a remote exception via readException, then reads the
         * result. Both parcels are recycled in finally even when the call throws.
         */
        public static class Proxy implements INotificationListener {
            public android.os.IBinder remote;

            public Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }

            public boolean isPlaybackActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken("app.weltalor.services.INotificationListenerService");
                    if (!remote.transact(1, data, reply, 0)) {
                        int code = defaultCode;
                    }
                    reply.readException();
                    // The Stub writes 1 or 0, and any nonzero int reads as true.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public void requestReconnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("app.weltalor.services.INotificationListenerService");
                    if (!remote.transact(2, data, reply, 0)) {
                        int code = defaultCode;
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void requestDisconnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("app.weltalor.services.INotificationListenerService");
                    if (!remote.transact(3, data, reply, 0)) {
                        int code = defaultCode;
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
