// A small stand-in for Apple's Bonjour (DNS-SD) Java API, com.apple.dnssd, written for this
// project. The work is handed on to JmDNS (javax.jmdns): one JmDNS instance per usable network
// interface, opened on first use and shared by every operation.
package com.apple.dnssd;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.impl.constants.DNSConstants;

/**
 * Browse, resolve, address query and register. Results arrive on worker threads, as Bonjour's
 * own callbacks do. Service types are handed back without a trailing dot ("_raop._tcp"), the
 * domain as "local.".
 */
public final class DNSSD {

    // Bonjour's error codes (dns_sd.h)
    private static final int ERR_UNKNOWN = -65537;
    private static final int ERR_NO_SUCH_RECORD = -65554;
    private static final int ERR_TIMEOUT = -65568;

    static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "DNSSD");
        t.setDaemon(true);
        return t;
    });

    /** JmDNS by interface index; null until first use and again after closeIdle. */
    private static Map<Integer, JmDNS> instances;
    private static final Set<DNSSDRegistration> registrations = new HashSet<>();
    /** Addresses seen in resolves, by lower-case host name without the trailing dot. */
    private static final Map<String, InetAddress[]> hosts = new ConcurrentHashMap<>();

    private DNSSD() {
    }

    public static DNSSDService browse(String regType, BrowseListener listener) throws DNSSDException {
        final String type = bare(regType);
        final String qualified = qualified(regType, null);
        final Op op = new Op();
        for (Map.Entry<Integer, JmDNS> entry : open(0).entrySet()) {
            final int ifIndex = entry.getKey();
            final JmDNS jmdns = entry.getValue();
            final ServiceListener jmdnsListener = new ServiceListener() {
                @Override
                public void serviceAdded(ServiceEvent event) {
                    if (!op.stopped) {
                        listener.serviceFound(op, 0, ifIndex, event.getName(), type, "local.");
                    }
                }

                @Override
                public void serviceRemoved(ServiceEvent event) {
                    if (!op.stopped) {
                        listener.serviceLost(op, 0, ifIndex, event.getName(), type, "local.");
                    }
                }

                @Override
                public void serviceResolved(ServiceEvent event) {
                    // resolving is asked for separately through resolve
                }
            };
            jmdns.addServiceListener(qualified, jmdnsListener);
            op.onStop(() -> jmdns.removeServiceListener(qualified, jmdnsListener));
        }
        return op;
    }

    public static DNSSDService resolve(int flags, int ifIndex, String serviceName, String regType, String domain, ResolveListener listener) throws DNSSDException {
        final Map<Integer, JmDNS> on = open(ifIndex);
        final String fullName = constructFullName(serviceName, regType, domain);
        final String qualified = qualified(regType, domain);
        final Op op = new Op();
        WORKERS.execute(() -> {
            try {
                for (Map.Entry<Integer, JmDNS> entry : on.entrySet()) {
                    if (op.stopped) {
                        return;
                    }
                    ServiceInfo info = entry.getValue().getServiceInfo(qualified, serviceName);
                    if (info != null && info.getInetAddresses().length > 0) {
                        String host = rememberHost(info);
                        if (!op.stopped) {
                            listener.serviceResolved(op, 0, entry.getKey(), fullName, host, info.getPort(), new TXTRecord(info.getTextBytes()));
                        }
                        return;
                    }
                }
                if (!op.stopped) {
                    listener.operationFailed(op, ERR_TIMEOUT);
                }
            } catch (RuntimeException e) {
                if (!op.stopped) {
                    listener.operationFailed(op, ERR_UNKNOWN);
                }
            }
        });
        return op;
    }

    /**
     * Only address records (A, type 1, and AAAA, type 28, class IN) are answered: from the hosts
     * seen in resolves, else from the system resolver.
     */
    public static DNSSDService queryRecord(int flags, int ifIndex, String serviceName, int rrtype, int rrclass, QueryListener listener) throws DNSSDException {
        final Op op = new Op();
        WORKERS.execute(() -> {
            List<byte[]> answers = new ArrayList<>();
            if (rrclass == 1 && (rrtype == 1 || rrtype == 28)) {
                InetAddress[] addresses = hosts.get(hostKey(serviceName));
                if (addresses == null) {
                    try {
                        addresses = InetAddress.getAllByName(stripDot(serviceName));
                    } catch (UnknownHostException e) {
                        addresses = new InetAddress[0];
                    }
                }
                for (InetAddress address : addresses) {
                    if ((rrtype == 1) == (address instanceof Inet4Address)) {
                        answers.add(address.getAddress());
                    }
                }
            }
            if (answers.isEmpty()) {
                if (!op.stopped) {
                    listener.operationFailed(op, ERR_NO_SUCH_RECORD);
                }
                return;
            }
            for (byte[] answer : answers) {
                if (op.stopped) {
                    return;
                }
                listener.queryAnswered(op, 0, ifIndex, serviceName, rrtype, rrclass, answer, DNSConstants.DNS_TTL);
            }
        });
        return op;
    }

    /**
     * Publishes the service on every interface (or the given one). The host argument is not
     * supported: JmDNS announces the service on its own host.
     */
    public static DNSSDRegistration register(int flags, int ifIndex, String serviceName, String regType, String domain, String host, int port, TXTRecord txtRecord, RegisterListener listener) throws DNSSDException {
        final Map<Integer, JmDNS> on = open(ifIndex);
        final String qualified = qualified(regType, domain);
        final byte[] text = (txtRecord == null ? new TXTRecord() : txtRecord).getRawBytes();
        final Registration registration = new Registration();
        synchronized (DNSSD.class) {
            registrations.add(registration);
        }
        registration.onStop(() -> {
            synchronized (DNSSD.class) {
                registrations.remove(registration);
            }
        });
        WORKERS.execute(() -> {
            String registeredName = null;
            for (JmDNS jmdns : on.values()) {
                if (registration.stopped) {
                    return;
                }
                ServiceInfo info = ServiceInfo.create(qualified, serviceName, port, 0, 0, text);
                try {
                    jmdns.registerService(info);
                    registration.onStop(() -> jmdns.unregisterService(info));
                    if (registeredName == null) {
                        registeredName = info.getName();
                    }
                } catch (IOException | RuntimeException e) {
                    // this interface fails; the others may still publish
                }
            }
            if (registration.stopped) {
                return;
            }
            if (registeredName != null) {
                listener.serviceRegistered(registration, 0, registeredName, bare(regType), domainOf(domain));
            } else {
                listener.operationFailed(registration, ERR_UNKNOWN);
            }
        });
        return registration;
    }

    /**
     * The escaped full DNS name, as dns_sd.h's DNSServiceConstructFullName builds it: dots and
     * backslashes in the instance name get a backslash, bytes up to space become \DDD.
     */
    public static String constructFullName(String serviceName, String regType, String domain) throws DNSSDException {
        StringBuilder name = new StringBuilder();
        serviceName.codePoints().forEach(c -> {
            if (c == '.' || c == '\\') {
                name.append('\\').append((char) c);
            } else if (c <= ' ') {
                name.append(String.format(Locale.ROOT, "\\%03d", c));
            } else {
                name.appendCodePoint(c);
            }
        });
        return name + "." + bare(regType) + "." + domainOf(domain);
    }

    /**
     * The JmDNS instances for the interface (all of them for 0 or an unknown index), opening them
     * on first use.
     */
    static Map<Integer, JmDNS> open(int ifIndex) throws DNSSDException {
        Map<Integer, JmDNS> all;
        synchronized (DNSSD.class) {
            if (instances == null) {
                try {
                    instances = openAll();
                } catch (IOException e) {
                    throw new DNSSDException("no network interface for multicast DNS", e);
                }
            }
            all = instances;
        }
        if (ifIndex != 0 && all.containsKey(ifIndex)) {
            return Collections.singletonMap(ifIndex, all.get(ifIndex));
        }
        return all;
    }

    /**
     * Closes the JmDNS instances unless a service is still published; the next operation opens
     * them again.
     */
    static void closeIdle() {
        Map<Integer, JmDNS> closing;
        synchronized (DNSSD.class) {
            if (instances == null || !registrations.isEmpty()) {
                return;
            }
            closing = instances;
            instances = null;
        }
        for (JmDNS jmdns : closing.values()) {
            try {
                jmdns.close();
            } catch (IOException e) {
                // already gone
            }
        }
    }

    private static Map<Integer, JmDNS> openAll() throws IOException {
        Map<Integer, JmDNS> opened = new LinkedHashMap<>();
        // the system property dnssd.address keeps DNS-SD on one address (the tests and the start: 127.0.0.1)
        String bound = System.getProperty("dnssd.address");
        if (bound != null) {
            InetAddress address = InetAddress.getByName(bound);
            NetworkInterface ni = NetworkInterface.getByInetAddress(address);
            opened.put(ni == null ? 0 : ni.getIndex(), JmDNS.create(address));
            return opened;
        }
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp() || ni.isLoopback() || ni.isVirtual() || !ni.supportsMulticast()) {
                continue;
            }
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                if (address instanceof Inet4Address) {
                    try {
                        opened.put(ni.getIndex(), JmDNS.create(address));
                    } catch (IOException e) {
                        // skip this interface
                    }
                    break;
                }
            }
        }
        if (opened.isEmpty()) {
            JmDNS jmdns = JmDNS.create();
            NetworkInterface ni = NetworkInterface.getByInetAddress(jmdns.getInetAddress());
            opened.put(ni == null ? 0 : ni.getIndex(), jmdns);
        }
        return opened;
    }

    private static String rememberHost(ServiceInfo info) {
        InetAddress[] addresses = info.getInetAddresses();
        String host = info.getServer();
        if (host == null || host.isEmpty()) {
            host = addresses[0].getHostAddress();
        }
        hosts.put(hostKey(host), addresses);
        return host;
    }

    private static String hostKey(String host) {
        return stripDot(host).toLowerCase(Locale.ROOT);
    }

    private static String stripDot(String name) {
        return name.endsWith(".") ? name.substring(0, name.length() - 1) : name;
    }

    private static String bare(String regType) {
        return stripDot(regType);
    }

    private static String domainOf(String domain) {
        if (domain == null || domain.isEmpty()) {
            return "local.";
        }
        return domain.endsWith(".") ? domain : domain + ".";
    }

    private static String qualified(String regType, String domain) {
        return bare(regType) + "." + domainOf(domain);
    }

    /**
     * A running operation; stop() undoes what it set up, once.
     */
    static class Op implements DNSSDService {
        volatile boolean stopped;
        private final List<Runnable> undo = new ArrayList<>();

        void onStop(Runnable action) {
            synchronized (this) {
                if (!stopped) {
                    undo.add(action);
                    return;
                }
            }
            action.run();
        }

        @Override
        public void stop() {
            List<Runnable> actions;
            synchronized (this) {
                if (stopped) {
                    return;
                }
                stopped = true;
                actions = new ArrayList<>(undo);
                undo.clear();
            }
            for (Runnable action : actions) {
                try {
                    action.run();
                } catch (RuntimeException e) {
                    // the JmDNS instance may already be closed
                }
            }
        }
    }

    static final class Registration extends Op implements DNSSDRegistration {
    }
}
