/*
 * Sends a result receiver across a Parcel as a binder. Writing lazily creates a LocalReceiver
 * bound to this object and writes its binder. Reading turns that binder back into the local
 * IResultReceiver in the same process, or into a Proxy otherwise, so results sent to the local
 * stub reach onResult.
 */
package app.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultReceiverParcel implements Parcelable {
    public static final Creator<ResultReceiverParcel> CREATOR = new Creator<ResultReceiverParcel>() {
        public ResultReceiverParcel createFromParcel(Parcel in) {
            return new ResultReceiverParcel(in);
        }

        public ResultReceiverParcel[] newArray(int size) {
            return new ResultReceiverParcel[size];
        }
    };
    public IResultReceiver receiver;

    public int describeContents() {
        return 0;
    }

    public class LocalReceiver extends IResultReceiver.Stub {
        final ResultReceiverParcel owner = ResultReceiverParcel.this;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The lock makes concurrent writes share one lazily created LocalReceiver rather than each
        // creating its own.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new LocalReceiver();
            }
            out.writeStrongBinder(this.receiver.asBinder());
        }
    }

    public ResultReceiverParcel(Parcel in) {
        IResultReceiver iResultReceiver;
        IBinder binder = in.readStrongBinder();
        if (binder == null) {
            iResultReceiver = null;
        } else {
            // The lookup string must equal Stub's DESCRIPTOR, or a same-process binder would be
            // wrapped in a Proxy.
            IInterface iface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (iface == null || !(iface instanceof IResultReceiver)) {
                iResultReceiver = new IResultReceiver.Stub.Proxy(binder);
            } else {
                iResultReceiver = (IResultReceiver) iface;
            }
        }
        this.receiver = iResultReceiver;
    }

    /**
     * Receives each result that reaches this object's LocalReceiver; the body here does nothing.
     */
    public void onResult(int resultCode, Bundle resultData) {
    }
}
