/*
 * Defines a binder interface that delivers a result code and an optional Bundle to a receiver.
 * Stub is the local side: onTransact unpacks transaction 1 and hands it to the owning
 * ResultReceiverParcel. Proxy only wraps a remote IBinder so that callers can hold it as an
 * IResultReceiver.
 */
package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {

    abstract class Stub extends Binder implements IResultReceiver {
        private static final String DESCRIPTOR = "android.support.v4.os.IResultReceiver";
        public static final int VERSION;

        static {
            VERSION = 0;
        }

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface with the same string return
            // this object in the same process instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    int resultCode = data.readInt();
                    // A nonzero int means a Bundle follows; zero yields a null Bundle.
                    Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    // The cast requires this Stub to be a ResultReceiverParcel.LocalReceiver,
                    // whose owner receives the result.
                    ResultReceiverParcel.LocalReceiver localReceiver = (ResultReceiverParcel.LocalReceiver) this;
                    localReceiver.owner.onResult(resultCode, resultData);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IResultReceiver {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
