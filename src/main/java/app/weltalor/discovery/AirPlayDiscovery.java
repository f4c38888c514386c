/*
 * Turns DNS-SD browse results for _raop._tcp into AirPlayDevice sinks. serviceFound refreshes a
 * sink the SinkManager already holds, or records the full name and starts a resolve.
 * serviceResolved maps that name back, takes the host's IPv4 address from a per-interface cache or
 * queries it, and passes everything to handleResolved, which registers the sink and copies its TXT
 * record into flags. Each resolver and address query is stopped once it answers.
 */
package app.weltalor.discovery;

import app.weltalor.sink.base.Sink;
import app.dalnenor.raop.AirPlayDevice;
import app.weltalor.sinks.SinkManager;

import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.QueryListener;
import com.apple.dnssd.ResolveListener;
import com.apple.dnssd.TXTRecord;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * DNSSD Discovery for AirPlay
 */
public class AirPlayDiscovery extends DnssdDiscovery implements ResolveListener {

  public final Map<String, String> serviceNames = new HashMap<>();
  /**
   * The key is the interface index joined to the host name as text, e.g. 3 and "host.local." give
   * "3host.local.", so a host that is resolved again skips the address query.
   */
  public final Map<String, InetAddress> addresses = new HashMap<>();

  @Override
  public Class<? extends Sink> getSinkClass() {
    return AirPlayDevice.class;
  }

  @Override
  public void clearCaches() {
    super.clearCaches();
    serviceNames.clear();
    addresses.clear();

  }

  @Override
  public String getName() {
    return "AirPlay";
  }

  @Override
  public void operationFailed(DNSSDService service, int errorCode) {
    //ignore
  }

  @Override
  public void serviceLost(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {
    //ignore
  }

  public final boolean handleResolved(String name, InetAddress inetAddress, int port, TXTRecord txtRecord) {
    String mac = null;
    // Splits at the first '@' only and keeps the part after it, e.g. "abc@def" yields "def"; a
    // name without '@' leaves mac null and is rejected.
    String[] split = name.split("@", 2);
    if (split.length == 2) {
      mac = split[1];
    }
    if (inetAddress == null || mac == null) {
      return false;
    } else {
      //check if this service is already known
      for (Sink dalneNorServerSink : (ArrayList<Sink>) (ArrayList) SinkManager.getAllSinks()) {
        if (dalneNorServerSink instanceof AirPlayDevice && dalneNorServerSink.label.equals(inetAddress.getHostAddress()) && dalneNorServerSink.port == port) {
          return true;
        }
      }
      //add this service as new Sink
      Sink newSink = new AirPlayDevice(name);
      newSink.sinkName = mac;
      AirPlayDevice sink = (AirPlayDevice) SinkManager.addOrUpdateSink(newSink);
      // Boolean.valueOf is true only for "true" in any letter case; any other value, including
      // null, gives false.
      sink.locked = Boolean.valueOf(txtRecord.getValueAsString("pw"));
      if (txtRecord.contains("am") && txtRecord.contains("pk")) {
        String val = txtRecord.getValueAsString("am").toLowerCase();
        // Pairing is set only when "am" and "pk" both exist and the lowercased model names appletv
        // but neither appletv2 nor appletv3, e.g. "AppleTV5,3" sets it and "AppleTV3,2" does not.
        if (val.contains("appletv") && (!val.contains("appletv3") && !val.contains("appletv2"))) {
          sink.requiresPairing = true;
        }
      }
      String val = txtRecord.getValueAsString("et");
      // True when "et" contains the character 1 anywhere, e.g. "0,1" gives true and "0,3,5" gives
      // false.
      sink.encryptionSupported = val != null && val.contains("1");
      String md = txtRecord.getValueAsString("md");
      if (md != null) {
        // hidden and volumeControllable test the same "md" value by substring, so "0,1,2" sets
        // both; without "md" both keep their earlier values.
        sink.hidden = md.contains("0");
      }
      if (md != null) {
        sink.volumeControllable = md.contains("1");
      }
      sink.port = port;
      // The label and port set here are what the known-sink check above compares on later
      // resolves.
      sink.label = inetAddress.getHostAddress();
      sink.sinkName = mac;
      return true;
    }
  }

  @Override
  public void serviceFound(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {
    AirPlayDevice cached = SinkManager.findManagedSink(new AirPlayDevice(serviceName));
    if (cached != null) {
      SinkManager.addOrUpdateSink(cached);
    } else {
      try {
        final String name = DNSSD.constructFullName(serviceName, regType, domain);
        serviceNames.put(name, serviceName);
        DNSSD.resolve(flags, ifIndex, serviceName, regType, domain, this);
      } catch (Exception ex) {
        // ignore
      }
    }
  }


  @Override
  public String[] serviceTypes() {
    return new String[]{"_raop._tcp"};
  }

  @Override
  public void serviceResolved(DNSSDService resolver, int flags, final int ifIndex, String fullName, final String hostTarget, int port, final TXTRecord txtRecord) {
    try {
      final String name = serviceNames.get(fullName);
      if (name != null) {
        //check if cached address can be used
        InetAddress inetAddress = addresses.get(ifIndex + hostTarget);
        if (inetAddress != null) {
          if (handleResolved(name, inetAddress, port, txtRecord)) {
            return;
          }
        } else {
          try {
            // Same A-record query as resolveAddress (type 1, class IN) on the resolving interface;
            // the answer is cached and then handled like a cached address.
            DNSSD.queryRecord(0, ifIndex, hostTarget, 1, 1, new QueryListener() {
              @Override
              public void queryAnswered(DNSSDService qRef, int flags, int ifIndex, String fullname, int rrtype, int rrclass, byte[] addr, int ttl) {
                try {
                  // Any failure here, such as an address of the wrong length, is swallowed, and
                  // the finally block still stops the query.
                  final InetAddress inetAddress = InetAddress.getByAddress(addr);
                  addresses.put(ifIndex + hostTarget, inetAddress);
                  if (handleResolved(name, inetAddress, port, txtRecord)) {
                    return;
                  }
                } catch (Exception ignored) {

                } finally {
                  try {
                    qRef.stop();
                  } catch (Exception ignored) {
                  }
                }

              }

              @Override
              public void operationFailed(DNSSDService service, int errorCode) {
                new StringBuilder("Failed to query service ").append(fullName).append(" due to error: ").append(errorCode);
                try {
                  service.stop();
                } catch (Exception ignored) {
                }
              }
            });
          } catch (Exception ignored) {
          }
        }
      }

    } finally {
      try {
        resolver.stop();
      } catch (Exception ignored) {
      }
    }
  }


}
