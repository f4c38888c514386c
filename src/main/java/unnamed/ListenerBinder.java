package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.weltalor.services.NotificationListenerService;

/**
 * Server side of MetadataCallback, returned for the app's own bind action. onTransact maps codes
 * 1, 2 and 3 to isEnabled, disconnect and connect, the numbers NotificationListenerProxy sends.
 */
public final class ListenerBinder extends Binder implements MetadataCallback {
    public static final String DESCRIPTOR = "app.weltalor.services.INotificationListenerService";
    public final NotificationListenerService service;

    public ListenerBinder(NotificationListenerService service) {
        this.service = service;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean isEnabled() {
        return NotificationListenerService.running;
    }

    @Override
    public final void disconnect() {
        service.stopTrackDetection();
    }

    @Override
    public final void connect() {
        service.startTrackDetection();
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case 1:
                data.enforceInterface(DESCRIPTOR);
                boolean enabled = isEnabled();
                reply.writeNoException();
                reply.writeInt(enabled ? 1 : 0);
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                disconnect();
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                connect();
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
