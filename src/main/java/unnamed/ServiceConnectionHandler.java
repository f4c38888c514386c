package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import app.tormeno.IAMRSCService;
import app.weltalor.WeltaLorApplication;
import app.weltalor.util.CommonUtils;

import java.io.File;

/**
 * {@link ServiceConnection} used to handle connecting and disconnecting
 * with different kinds of Services.
 */
public final class ServiceConnectionHandler implements ServiceConnection {

    /**
     * The mode of the ServiceConnection.
     */
    public final int mode;

    /**
     * Mode 0 handles the UPnP service, 1 the notification listener service, and any other value
     * the AMRSC service, in both the connect and disconnect callbacks.
     */
    public ServiceConnectionHandler(final int mode) {
        this.mode = mode;
    }

    /**
     * Asks for a discovery restart of all three device kinds at once. Both connecting and losing
     * the UPnP service trigger it.
     */
    public static void sendRestartDiscoveryBroadcast() {
        final var intent = new Intent("app.weltalor.BROADCAST_ACTION_RESTART_DISCOVERY");
        intent.putExtra("Dlna", true);
        intent.putExtra("Sonos", true);
        intent.putExtra("Heos", true);
        // Setting the package limits delivery to this app's own receivers.
        intent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
        WeltaLorApplication.getAppContext().sendBroadcast(intent);
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        switch (mode) {
            case 0: // UPnP service
                // The cast assumes the UPnP binder is a UpnpService instance. Any other binder
                // throws ClassCastException here.
                RegistryDiscovery.registryHolder = (UpnpService) service;
                CommonUtils.log(Log.DEBUG, "Connected to UPnP-service!", null);
                sendRestartDiscoveryBroadcast();
                break;
            case 1: { // Notification listener service
                MetadataCallback listener = null;
                if (service != null) {
                    // Inside the same process the binder returns its local implementation.
                    // Otherwise it is wrapped in a proxy that forwards calls over it.
                    final IInterface local = service.queryLocalInterface(
                            "app.weltalor.services.INotificationListenerService");
                    if (local instanceof MetadataCallback) {
                        listener = (MetadataCallback) local;
                    } else {
                        final NotificationListenerProxy proxy = new NotificationListenerProxy();
                        listener = proxy;
                        proxy.remote = service;
                    }
                }
                // The callback is published before connect runs, so it stays set even when
                // connect throws RemoteException.
                MetadataReceiver.callback = listener;
                try {
                    MetadataReceiver.callback.connect();
                } catch (final RemoteException e) {
                    e.printStackTrace();
                }
                break;
            }
            default: { // AMRSC service
                CommonUtils.log(Log.DEBUG, "Service connected!", null);
                // Read of the stub's field; the value is not used
                final int stubCode = IAMRSCService.Stub.defaultResult;
                final IAMRSCService iService;
                if (service == null) {
                    iService = null;
                } else {
                    // Uses the same local-or-proxy choice as the notification listener branch.
                    final IInterface local = service.queryLocalInterface("app.weltalor.tormeno.IAMRSCService");
                    if (local instanceof IAMRSCService) {
                        iService = (IAMRSCService) local;
                    } else {
                        final IAMRSCService.Stub.Proxy proxy = new IAMRSCService.Stub.Proxy(service);
                        iService = proxy;
                        proxy.remote = service;
                    }
                }
                // The service is published only after initiate succeeds. On failure the helper's
                // field is cleared and the method returns early, so callers never see an
                // uninitialized service.
                try {
                    // Initiate the service
                    CommonUtils.log(Log.DEBUG, "Initiating service..", null);
                    final Uri uri = WeltaLorHelper.getUriForFile(
                            new File(WeltaLorApplication.getAppContext().getApplicationInfo().nativeLibraryDir,
                                    "libresample.so"));
                    iService.setSourceUri(uri);
                    CommonUtils.log(Log.DEBUG, "Service initiated!", null);
                } catch (final RemoteException | IllegalArgumentException e) {
                    CommonUtils.log(Log.ERROR, "Got exception while initiating service!", e);
                    WeltaLorHelper.service = null;
                    return;
                }
                WeltaLorHelper.service = iService;
                break;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Each mode clears only the field its connect branch set. UPnP also restarts discovery
        // here.
        switch (mode) {
            case 0:
                RegistryDiscovery.registryHolder = null;
                CommonUtils.log(Log.DEBUG, "Disonnected from UPnP-service!", null);
                sendRestartDiscoveryBroadcast();
                break;
            case 1:
                MetadataReceiver.callback = null;
                break;
            default:
                WeltaLorHelper.service = null;
                CommonUtils.log(Log.DEBUG, "Service disconnected!", null);
                break;
        }
    }

}
