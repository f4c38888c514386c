package app.weltalor.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.DispatchRunnable;
import unnamed.RegistryDiscovery;
import unnamed.ServiceConfiguration;
import unnamed.UpnpService;
import unnamed.UpnpServiceContext;

public class UPnPService extends Service {

    public UpnpServiceContext server;
    public final UpnpService binder = new UpnpService(this);

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        Object state = UpnpServiceContext.sharedState;
        ServiceConfiguration configuration = new ServiceConfiguration();
        // Set before the context is built, so XML parsing uses the xmlpull SAX2 driver. The
        // property is process-wide.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        server = new UpnpServiceContext(configuration, new RegistryDiscovery[0]);
    }

    @Override
    public final void onDestroy() {
        // Runs synchronously on this thread while holding the server's monitor, before the service
        // itself is destroyed.
        synchronized (server) {
            new DispatchRunnable(29, server).run();
        }

        super.onDestroy();
    }
}
