/*
 * Client side of a Binder interface: each Proxy call packs an interface token and any argument
 * into a pooled Parcel, sends it under a fixed transaction code over the IBinder it was built
 * with, rethrows any exception the remote side wrote into the reply, and reads a boolean back
 * where the method returns one. Codes are isPlaying 1, isReady 2, setFileDescriptor 3, start 4,
 * setSourceUri 5 and reset 6, and the receiving side must use the same ones. Both Parcels are
 * recycled in finally on every path, including when transact or readException throws.
 */
package app.tormeno;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * AIDL interface of the AMRSC service
 */
public interface IAMRSCService extends IInterface {

    void setSourceUri(Uri uri) throws RemoteException;
    void reset() throws RemoteException;
    boolean isPlaying() throws RemoteException;
    boolean isReady() throws RemoteException;
    void start() throws RemoteException;
    boolean setFileDescriptor(ParcelFileDescriptor fileDescriptor) throws RemoteException;

    abstract class Stub extends Binder implements IAMRSCService {

        /**
         * Holds the IBinder passed in and sends every call with flags 0, so each call blocks the
         * calling thread until the remote side replies.
         */
        public static class Proxy implements IAMRSCService {

            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void setSourceUri(Uri uri) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The receiving side checks this token before it reads any arguments, so both
                    // ends must use exactly the same string.
                    data.writeInterfaceToken("app.weltalor.tormeno.IAMRSCService");
                    // The int 1 or 0 marks whether a Uri follows, so the receiver can tell null
                    // from a value without reading a Uri that was never written.
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 5 selects setSourceUri on the receiving side.
                    if (!remote.transact(5, data, reply, 0)) {
                        int result = Stub.defaultResult;
                    }
                    // Rethrows an exception that the remote method reported, so a remote failure
                    // shows up here as that exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("app.weltalor.tormeno.IAMRSCService");
                    if (!remote.transact(6, data, reply, 0)) {
                        int result = Stub.defaultResult;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("app.weltalor.tormeno.IAMRSCService");
                    if (!remote.transact(1, data, reply, 0)) {
                        int result = Stub.defaultResult;
                    }
                    reply.readException();
                    // Booleans travel as ints, and any non-zero value reads as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("app.weltalor.tormeno.IAMRSCService");
                    if (!remote.transact(2, data, reply, 0)) {
                        int result = Stub.defaultResult;
                    }
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void start() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("app.weltalor.tormeno.IAMRSCService");
                    if (!remote.transact(4, data, reply, 0)) {
                        int result = Stub.defaultResult;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setFileDescriptor(ParcelFileDescriptor fileDescriptor) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("app.weltalor.tormeno.IAMRSCService");
                    boolean val = false;
                    // Same 1 or 0 presence flag as in setSourceUri, written ahead of the
                    // descriptor.
                    if (fileDescriptor != null) {
                        data.writeInt(1);
                        // Flags 0 leave this descriptor open after writing, so closing it stays
                        // the caller's job.
                        fileDescriptor.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!remote.transact(3, data, reply, 0)) {
                        int result = Stub.defaultResult;
                    }
                    reply.readException();
                    // val stays false unless the reply int is non-zero.
                    if (reply.readInt() != 0) {
                        val = true;
                    }
                    return val;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Always 0, assigned once in the static block below.
         */
        public static final int defaultResult;

        static {
            defaultResult = 0;
        }
    }

}
