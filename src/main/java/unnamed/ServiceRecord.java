package unnamed;

import com.apple.dnssd.TXTRecord;

import java.net.InetAddress;

/**
 * One resolved DNS-SD service of an AirPlay device: type 1 is _raop._tcp, 2 is _airplay._tcp.
 */
public final class ServiceRecord {
    public final String name;
    public final int type;
    public final InetAddress address;
    public final int port;
    public final TXTRecord txtRecord;

    public ServiceRecord(String name, int type, InetAddress address, int port, TXTRecord txtRecord) {
        this.name = name;
        this.type = type;
        this.address = address;
        this.port = port;
        this.txtRecord = txtRecord;
    }
}
