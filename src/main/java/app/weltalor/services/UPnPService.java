/*
 * Bound service that runs a jUPnP server for its lifetime: it is started in onCreate, shut down in
 * onDestroy, and each bind gets the same binder.
 */
package app.weltalor.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.jupnp.UpnpServiceImpl;

import unnamed.ServiceConfiguration;
import unnamed.UpnpService;

public class UPnPService extends Service {

    public UpnpServiceImpl server;
    public final UpnpService binder = new UpnpService(this);

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        ServiceConfiguration configuration = new ServiceConfiguration();
        // Set before the server is built, so SAX parsing uses the xmlpull SAX2 driver.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        server = new UpnpServiceImpl(configuration);
        server.startup();
    }

    @Override
    public final void onDestroy() {
        server.shutdown();

        super.onDestroy();
    }
}
