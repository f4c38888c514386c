package unnamed;

import android.util.Log;

import app.weltalor.discovery.DnssdDiscovery;
import app.weltalor.sink.firetv.FireTvSink;
import app.weltalor.sinks.SinkManager;
import app.weltalor.util.CommonUtils;

import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.QueryListener;
import com.apple.dnssd.TXTRecord;

import java.net.InetAddress;

/**
 * Finds cast receivers over DNS-SD: kind 0 Chromecast devices (_googlecast._tcp, TXT id and fn),
 * kind 1 Fire TV devices (_amzn-wplay._tcp, TXT u and n), whose service port is the whisperlink
 * port. Each resolved host is looked up for its IPv4 address before the sink is added.
 */
public final class CastSink extends DnssdDiscovery {
    public final int kind;

    public CastSink(int kind) {
        this.kind = kind;
    }

    @Override
    public final String getName() {
        return kind == 0 ? "Chromecast" : "FireTv";
    }

    @Override
    public final Class getSinkClass() {
        return kind == 0 ? ChromecastSession.class : FireTvSink.class;
    }

    @Override
    public final String[] serviceTypes() {
        return new String[]{kind == 0 ? "_googlecast._tcp" : "_amzn-wplay._tcp"};
    }

    @Override
    public final void serviceFound(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {
        try {
            DNSSD.resolve(flags, ifIndex, serviceName, regType, domain, this);
        } catch (Exception e) {
            CommonUtils.log(Log.WARN, "Failed to resolve " + serviceName + "!", e);
        }
    }

    /**
     * The device id comes from the TXT record (the full service name when it has none), so a
     * device keeps its settings under a changing service name.
     */
    @Override
    public final void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port, TXTRecord txtRecord) {
        resolver.stop();
        String txtId = txtRecord.getValueAsString(kind == 0 ? "id" : "u");
        final String id = txtId != null ? txtId : fullName;
        final String name = txtRecord.getValueAsString(kind == 0 ? "fn" : "n");
        try {
            resolveAddress(ifIndex, hostName, new QueryListener() {
                @Override
                public void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullname, int rrtype, int rrclass, byte[] rdata, int ttl) {
                    // Only the first address is taken.
                    query.stop();
                    try {
                        addSink(id, name, InetAddress.getByAddress(rdata).getHostAddress(), port);
                    } catch (Exception e) {
                        CommonUtils.log(Log.ERROR, "Failed to add " + getName() + "-sink " + fullName + "!", e);
                    }
                }

                @Override
                public void operationFailed(DNSSDService query, int errorCode) {
                    CommonUtils.log(Log.WARN, "Failed to query address of " + fullName + " due to error: " + errorCode, null);
                    query.stop();
                }
            });
        } catch (Exception e) {
            CommonUtils.log(Log.WARN, "Failed to query address of " + fullName + "!", e);
        }
    }

    /**
     * The name is set again on whatever instance addOrUpdateSink returns, as that may be a sink
     * registered earlier under the same id; a Fire TV sink also gets its address and port again.
     */
    public final void addSink(String id, String name, String address, int port) {
        SinkDevice sink = kind == 0 ? new ChromecastSession(id, address, port) : new FireTvSink(id);
        sink.defaultAlias = name;
        sink.host = address;
        sink.priority = port;
        sink = SinkManager.addOrUpdateSink(sink);
        sink.defaultAlias = name;
        if (kind == 1) {
            sink.host = address;
            sink.priority = port;
        }
    }
}
