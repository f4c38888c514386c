/*
 * Finds Samsung TVs by browsing DNS-SD for "_samsungmsf._tcp" and also drives a shared
 * ContentManager search. For each browsed service, serviceFound either re-submits an already
 * managed sink or starts DNSSD.resolve with this object as the listener. serviceResolved then
 * parses the TXT record into a PlayerHost, registers it through addSink and stops the resolve
 * operation. startDiscovery installs this object as the ContentManager's cache and connection and
 * queues one DiscoveryHandler provider. stopDiscovery releases the queued providers and clears the
 * field, so the next start sets everything up again.
 */
package app.weltalor.discovery;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.weltalor.WeltaLorApplication;
import app.sinks.samsung.SamsungSink;
import app.weltalor.sinks.SinkManager;

import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.ResolveListener;
import com.apple.dnssd.TXTRecord;

import net.valroza.ContentManager;
import net.valroza.DeferredRelease;
import net.valroza.DiscoveryHandler;
import net.valroza.PlayerHost;
import net.valroza.Provider;
import net.valroza.util.Codec;
import net.valroza.util.Threads;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SamsungDiscovery extends DnssdDiscovery implements ContentManager.Observer, ContentManager.Listener, ResolveListener {
    /**
     * Null until startDiscovery runs, and null again after stopDiscovery. The null check in
     * startDiscovery keeps a repeated start from resetting the manager or queuing a second
     * provider.
     */
    public ContentManager discovery = null;

    @Override
    public String getName() {
        return "Samsung";
    }

    @Override
    public Class getSinkClass() {
        return SamsungSink.class;
    }

    @Override
    public String[] serviceTypes() {
        return new String[]{"_samsungmsf._tcp"};
    }

    @Override
    public void startDiscovery() throws InterruptedException {
        super.startDiscovery();
        if (discovery == null) {
            Context appContext = WeltaLorApplication.getAppContext();
            // shared instance, created on first use
            if (ContentManager.instance == null) {
                ContentManager.instance = new ContentManager(appContext);
            }
            discovery = ContentManager.instance;
            discovery.cache = this;
            discovery.connection = this;
            discovery.reset();
            Provider provider = new DiscoveryHandler(WeltaLorApplication.getAppContext());
            // stopDiscovery copies pendingRequests under this same lock, so the provider and its
            // listener become visible to it together.
            synchronized (discovery.pendingRequests) {
                discovery.pendingRequests.add(provider);
                provider.listener = discovery.releaseListener;
            }
        }
    }

    @Override
    public void stopDiscovery(boolean shutDown) {
        super.stopDiscovery(shutDown);
        ContentManager search = discovery;
        // There is nothing to stop when start never ran or isBusy() reports false.
        if (search != null && search.isBusy()) {
            List<Provider> providers;
            synchronized (search.pendingRequests) {
                providers = new ArrayList<>(search.pendingRequests);
            }
            for (Provider provider : providers) {
                // Each queued provider gets its own DeferredRelease task. Off the main thread the
                // task runs inline, so stopDiscovery returns only after those releases finish.
                DeferredRelease stopTask = new DeferredRelease(search, provider);
                Handler handler = Threads.main;
                // on the main thread the task goes to the executor
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Threads.background.execute(stopTask);
                } else {
                    stopTask.run();
                }
            }
        }
        discovery = null;
    }

    @Override
    public void operationFailed(DNSSDService service, int error) {
    }

    /**
     * Keyed by device.id. The managed sink returned by addOrUpdateSink receives the fresh
     * PlayerHost and name, so an existing entry is updated with current data.
     */
    public final void addSink(PlayerHost device) {
        SamsungSink base = new SamsungSink(device.id, device);
        base.defaultAlias = device.name;
        SamsungSink sink = (SamsungSink) SinkManager.addOrUpdateSink(base);
        sink.device = device;
        sink.defaultAlias = device.name;
    }

    /**
     * Reads the TXT keys id, ve, fn, md, isSupport and se, decodes isSupport with Codec.parse and
     * se as a Uri, and builds a PlayerHost from them. Any failure in the reflective construction
     * returns null, and serviceResolved then adds nothing.
     */
    public final PlayerHost parseDeviceInfo(TXTRecord txtRecord) {
        String id = txtRecord.getValueAsString("id");
        String version = txtRecord.getValueAsString("ve");
        String name = txtRecord.getValueAsString("fn");
        String model = txtRecord.getValueAsString("md");
        Map<String, Object> formats = Codec.parse(txtRecord.getValueAsString("isSupport"));
        Uri server = Uri.parse(txtRecord.getValueAsString("se"));
        try {
            // the constructor is not accessible, so it is called reflectively
            Constructor<PlayerHost> constructor = PlayerHost.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, Map.class, Uri.class);
            constructor.setAccessible(true);
            return constructor.newInstance(id, version, name, model, formats, server);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void serviceFound(DNSSDService service, int flags, int interfaceIndex, String name, String type, String domain)
    {
        // The probe sink carries only the service name. On a match the sink is re-submitted
        // without a new resolve. A resolve error is swallowed, so that service just stays
        // unresolved.
        SamsungSink sink = (SamsungSink) SinkManager.findManagedSink(new SamsungSink(name));
        if (sink != null) {
            SinkManager.addOrUpdateSink(sink);
        } else {
            try {
                DNSSD.resolve(flags, interfaceIndex, name, type, domain, this);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void serviceLost(DNSSDService service, int flags, int interfaceIndex, String name, String type, String domain) {}

    // ResolveListener

    @Override
    public void serviceResolved(DNSSDService service, int flags, int interfaceIndex, String fullName, String host, int port, TXTRecord txtRecord)
    {
        // service.stop() sits in finally so the resolve operation ends even when parsing or
        // addSink throws. A failure to stop is ignored.
        try {
            PlayerHost device = parseDeviceInfo(txtRecord);
            if (device != null) {
                addSink(device);
            }
        } finally {
            try {
                service.stop();
            } catch (Exception ignored) {
            }
        }
    }
}
