// A stand-in receiver for this project's tests and start, written for this project: a UPnP
// MediaRenderer (or another UPnP device type, e.g. a Sonos ZonePlayer, a HEOS AiosDevice) on 127.0.0.1. It serves its
// device description and service descriptions (SCPD), answers SOAP control actions and GENA
// SUBSCRIBE, and after Play it fetches the AVTransport URI it was given and keeps reading it. A volume
// change at the device (changeVolume) goes to the RenderingControl subscribers as a LastChange event
// (only to callback addresses of this machine).
// The stream server it fetches from runs on this machine, so the fetch goes to 127.0.0.1 at the
// URI's port and path (a Sonos x-rincon-mp3radio:// URI is fetched over http).
package receivers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public final class UpnpRenderer implements Closeable {

    /** Service descriptions: actions (arguments with direction and state variable), state variables. */
    static final Map<String, String> SCPD = Map.of(
            "AVTransport", "<actionList>"
                    + action("SetAVTransportURI", "InstanceID:in:A_ARG_TYPE_InstanceID", "CurrentURI:in:AVTransportURI",
                            "CurrentURIMetaData:in:AVTransportURIMetaData")
                    + action("Play", "InstanceID:in:A_ARG_TYPE_InstanceID", "Speed:in:TransportPlaySpeed")
                    + action("Stop", "InstanceID:in:A_ARG_TYPE_InstanceID")
                    + "</actionList><serviceStateTable>" + variable("A_ARG_TYPE_InstanceID", "ui4", "")
                    + variable("AVTransportURI", "string", "") + variable("AVTransportURIMetaData", "string", "")
                    + variable("TransportPlaySpeed", "string", "<allowedValueList><allowedValue>1</allowedValue></allowedValueList>")
                    + "<stateVariable sendEvents=\"yes\"><name>LastChange</name><dataType>string</dataType></stateVariable>"
                    + "</serviceStateTable>",
            "RenderingControl", "<actionList>"
                    + action("SetVolume", "InstanceID:in:A_ARG_TYPE_InstanceID", "Channel:in:A_ARG_TYPE_Channel", "DesiredVolume:in:Volume")
                    + action("SetMute", "InstanceID:in:A_ARG_TYPE_InstanceID", "Channel:in:A_ARG_TYPE_Channel", "DesiredMute:in:Mute")
                    + "</actionList><serviceStateTable>" + variable("A_ARG_TYPE_InstanceID", "ui4", "")
                    + variable("A_ARG_TYPE_Channel", "string", "<allowedValueList><allowedValue>Master</allowedValue></allowedValueList>")
                    + variable("Volume", "ui2", "<allowedValueRange><minimum>0</minimum><maximum>100</maximum><step>1</step></allowedValueRange>")
                    + variable("Mute", "boolean", "")
                    + "<stateVariable sendEvents=\"yes\"><name>LastChange</name><dataType>string</dataType></stateVariable>"
                    + "</serviceStateTable>",
            "GroupRenderingControl", "<actionList>"
                    + action("SnapshotGroupVolume", "InstanceID:in:A_ARG_TYPE_InstanceID")
                    + action("SetGroupVolume", "InstanceID:in:A_ARG_TYPE_InstanceID", "DesiredVolume:in:GroupVolume")
                    + "</actionList><serviceStateTable>" + variable("A_ARG_TYPE_InstanceID", "ui4", "")
                    + variable("GroupVolume", "ui2", "<allowedValueRange><minimum>0</minimum><maximum>100</maximum><step>1</step></allowedValueRange>")
                    + "</serviceStateTable>",
            "ZoneGroupTopology", "<actionList>"
                    + action("GetZoneGroupAttributes", "CurrentZoneGroupName:out:ZoneGroupName", "CurrentZoneGroupID:out:ZoneGroupID")
                    + "</actionList><serviceStateTable>" + variable("ZoneGroupName", "string", "")
                    + variable("ZoneGroupID", "string", "") + "</serviceStateTable>");

    public final HttpServer server;
    public final String udn = "uuid:" + UUID.randomUUID();
    public final String deviceType;
    public final String friendlyName;
    /** "Action" for each control request, in order of arrival. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** Arguments of each action's last call; also the values answered for output arguments. */
    public final Map<String, String> values = new ConcurrentHashMap<>();
    public final AtomicLong bytesRead = new AtomicLong();
    private volatile Thread reader;
    /** RenderingControl subscribers by SID: callback URI and event sequence. */
    private final Map<String, Object[]> subscribers = new ConcurrentHashMap<>();
    private final String[] services;

    public UpnpRenderer(String deviceType, String friendlyName, String... services) throws IOException {
        this.deviceType = deviceType;
        this.friendlyName = friendlyName;
        this.services = services;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String descriptionUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/description.xml";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (method.equals("GET") && path.equals("/description.xml")) {
                reply(exchange, 200, description());
            } else if (method.equals("GET") && path.endsWith(".xml") && SCPD.containsKey(path.substring(1, path.length() - 4))) {
                reply(exchange, 200, "<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><specVersion><major>1</major>"
                        + "<minor>0</minor></specVersion>" + SCPD.get(path.substring(1, path.length() - 4)) + "</scpd>");
            } else if (method.equals("POST") && path.startsWith("/control/")) {
                control(exchange, path.substring(9), body);
            } else if (method.equals("SUBSCRIBE") || method.equals("UNSUBSCRIBE")) {
                String timeout = exchange.getRequestHeaders().getFirst("TIMEOUT");
                String sid = exchange.getRequestHeaders().getFirst("SID");
                String callback = exchange.getRequestHeaders().getFirst("CALLBACK");
                if (sid == null) {
                    sid = "uuid:" + UUID.randomUUID();
                    if (path.equals("/event/RenderingControl") && callback != null) {
                        subscribers.put(sid, new Object[] {URI.create(callback.replaceAll("^<|>.*$", "")), new AtomicLong()});
                    }
                } else if (method.equals("UNSUBSCRIBE")) {
                    subscribers.remove(sid);
                }
                exchange.getResponseHeaders().set("SID", sid);
                exchange.getResponseHeaders().set("TIMEOUT", timeout == null ? "Second-1800" : timeout);
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private void control(HttpExchange exchange, String service, byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Element request = firstElement(firstElement(envelope));
        String action = request.getLocalName();
        for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) values.put(n.getLocalName(), n.getTextContent());
        }
        calls.add(action);
        if (action.equals("Play")) {
            startReading(values.get("CurrentURI"));
        } else if (action.equals("Stop")) {
            stopReading();
        }
        StringBuilder outputs = new StringBuilder();
        Matcher out = Pattern.compile("<name>" + action + "</name><argumentList>(.*?)</argumentList>").matcher(SCPD.get(service));
        if (out.find()) {
            Matcher arg = Pattern.compile("<argument><name>(\\w+)</name><direction>out</direction>").matcher(out.group(1));
            while (arg.find()) {
                outputs.append('<').append(arg.group(1)).append('>').append(values.getOrDefault(arg.group(1), ""))
                        .append("</").append(arg.group(1)).append('>');
            }
        }
        reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + "Response xmlns:u=\""
                + serviceType(service) + "\">" + outputs + "</u:" + action + "Response></s:Body></s:Envelope>");
    }

    /** Fetches the stream and keeps reading it until Stop, close, or the end of the stream. */
    private void startReading(String uri) {
        stopReading();
        Thread thread = new Thread(() -> {
            try {
                URI given = URI.create(uri.replace("x-rincon-mp3radio://", "http://"));
                HttpURLConnection connection = (HttpURLConnection) new URL("http", "127.0.0.1", given.getPort(), given.getRawPath()).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while (!Thread.currentThread().isInterrupted() && (n = in.read(buffer)) > 0) {
                        bytesRead.addAndGet(n);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException ignored) {
                // the sender closed the stream
            }
        }, "UpnpRenderer reader");
        reader = thread;
        thread.setDaemon(true);
        thread.start();
    }

    private void stopReading() {
        Thread thread = reader;
        reader = null;
        if (thread != null) thread.interrupt();
    }

    /** The volume turned at the device: each RenderingControl subscriber gets a LastChange event. */
    public void changeVolume(int volume) throws IOException {
        String lastChange = "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\"><Volume channel=\"Master\" val=\""
                + volume + "\"/></InstanceID></Event>";
        byte[] body = ("<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property><LastChange>"
                + lastChange.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                + "</LastChange></e:property></e:propertyset>").getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, Object[]> subscriber : subscribers.entrySet()) {
            URI callback = (URI) subscriber.getValue()[0];
            InetAddress address = InetAddress.getByName(callback.getHost());
            if (!address.isLoopbackAddress() && NetworkInterface.getByInetAddress(address) == null) continue;
            try (Socket socket = new Socket(address, callback.getPort())) {
                socket.setSoTimeout(5000);
                OutputStream out = socket.getOutputStream();
                out.write(("NOTIFY " + callback.getRawPath() + " HTTP/1.1\r\nHOST: " + callback.getHost() + ":" + callback.getPort()
                        + "\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\nNT: upnp:event\r\nNTS: upnp:propchange\r\nSID: "
                        + subscriber.getKey() + "\r\nSEQ: " + ((AtomicLong) subscriber.getValue()[1]).getAndIncrement()
                        + "\r\nCONTENT-LENGTH: " + body.length + "\r\nCONNECTION: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
                socket.getInputStream().read();
            }
        }
    }

    private String description() {
        StringBuilder list = new StringBuilder();
        for (String service : services) {
            list.append("<service><serviceType>").append(serviceType(service)).append("</serviceType><serviceId>urn:upnp-org:serviceId:")
                    .append(service).append("</serviceId><SCPDURL>/").append(service).append(".xml</SCPDURL><controlURL>/control/")
                    .append(service).append("</controlURL><eventSubURL>/event/").append(service).append("</eventSubURL></service>");
        }
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor>"
                + "</specVersion><device><deviceType>" + deviceType + "</deviceType><friendlyName>" + friendlyName
                + "</friendlyName><manufacturer>stand-in</manufacturer><modelName>UpnpRenderer</modelName><UDN>" + udn
                + "</UDN><serviceList>" + list + "</serviceList></device></root>";
    }

    private static String serviceType(String service) {
        return "urn:schemas-upnp-org:service:" + service + ":1";
    }

    private static String action(String name, String... arguments) {
        StringBuilder xml = new StringBuilder("<action><name>").append(name).append("</name><argumentList>");
        for (String argument : arguments) {
            String[] part = argument.split(":");
            xml.append("<argument><name>").append(part[0]).append("</name><direction>").append(part[1])
                    .append("</direction><relatedStateVariable>").append(part[2]).append("</relatedStateVariable></argument>");
        }
        return xml.append("</argumentList></action>").toString();
    }

    private static String variable(String name, String type, String allowed) {
        return "<stateVariable sendEvents=\"no\"><name>" + name + "</name><dataType>" + type + "</dataType>" + allowed + "</stateVariable>";
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        throw new IllegalArgumentException("no element in " + parent.getNodeName());
    }

    private static void reply(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] data = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    @Override
    public void close() {
        stopReading();
        server.stop(0);
    }
}
