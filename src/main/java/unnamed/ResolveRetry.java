package unnamed;

import android.util.Log;

import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.QueryListener;
import com.apple.dnssd.TXTRecord;

import java.net.InetAddress;

/**
 * Finishes a resolved AirPlay service whose host address was not cached yet: the address answer
 * is cached and the record handed to the discovery. Each query is stopped after its first answer
 * or failure.
 */
public final class ResolveRetry implements QueryListener {
    public final AirPlayDiscovery discovery;
    public final String hostName;
    public final String serviceName;
    public final int type;
    public final int port;
    public final TXTRecord txtRecord;
    public final String fullName;

    public ResolveRetry(AirPlayDiscovery discovery, String hostName, String serviceName, int type, int port, TXTRecord txtRecord, String fullName) {
        this.discovery = discovery;
        this.hostName = hostName;
        this.serviceName = serviceName;
        this.type = type;
        this.port = port;
        this.txtRecord = txtRecord;
        this.fullName = fullName;
    }

    @Override
    public final void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullname, int rrtype, int rrclass, byte[] rdata, int ttl) {
        try {
            InetAddress address = InetAddress.getByAddress(rdata);
            discovery.resolvedAddresses.put(ifIndex + hostName, address);
            discovery.handleRecord(new ServiceRecord(serviceName, type, address, port, txtRecord));
        } catch (Exception ignored) {
        } finally {
            query.stop();
        }
    }

    @Override
    public final void operationFailed(DNSSDService service, int errorCode) {
        app.weltalor.util.CommonUtils.log(Log.WARN, "Failed to query address of " + fullName + " due to error: " + errorCode, null);
        service.stop();
    }
}
