package app.weltalor.sinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import app.weltalor.activities.MainActivity;
import app.weltalor.services.UPnPService;
import app.weltalor.trial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.types.UDN;
import org.jupnp.protocol.RetrieveRemoteDescriptors;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import receivers.StreamFetch;
import receivers.UpnpRenderer;
import unnamed.ConnectionState;
import unnamed.DlnaSinkDevice;
import unnamed.HeosStreamItem;
import unnamed.NetworkReceiver;
import unnamed.RegistryDiscovery;
import unnamed.ServiceConnectionHandler;
import unnamed.SinkBroadcastReceiver;
import unnamed.SinkDevice;
import unnamed.SonosSink;

/**
 * Streams to UPnP renderers that the program's discoveries find in the UPnP registry: jUPnP reads the
 * stand-in's description at its URL, as after an SSDP answer. A control point browses the program's own
 * media server and a player fetches its stream.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaRendererTest {

    private final ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), UPnPService.class);
    private UPnPService service;

    @BeforeClass
    public static void loadAudioEngine() {
        // SinkManager sets the engine's outputs on every state change while a sink is connected
        try {
            System.load(new File("target/native/libaudioproxy.so").getAbsolutePath());
        } catch (UnsatisfiedLinkError alreadyLoaded) {
        }
    }

    @Before
    public void bindUpnpService() {
        // the UPnP service bound as Android binds it (after the start's pending bind)
        shadowOf(Looper.getMainLooper()).idle();
        service = Robolectric.setupService(UPnPService.class);
        new ServiceConnectionHandler(0).onServiceConnected(component, service.onBind(null));
    }

    @After
    public void unbindUpnpService() {
        new ServiceConnectionHandler(0).onServiceDisconnected(component);
        service.onDestroy();
    }

    @Test
    public void streamsToDlnaRenderer() throws Exception {
        try (UpnpRenderer renderer = new UpnpRenderer("urn:schemas-upnp-org:device:MediaRenderer:1", "Stand-in renderer",
                "AVTransport", "RenderingControl")) {
            SinkDevice sink = connect(renderer, "Dlna", 2);
            assertTrue(sink instanceof DlnaSinkDevice);
            assertTrue(renderer.values.get("CurrentURI").endsWith("/WeltaLor.LPCM"));
            sink.setVolume(40);
            waitFor(() -> renderer.calls.contains("SetVolume") && "40".equals(renderer.values.get("DesiredVolume")));
            // the volume turned at the renderer reaches the sink through its RenderingControl events
            renderer.changeVolume(25);
            waitFor(() -> sink.getVolume() == 25);
            disconnect(renderer, sink);
        }
    }

    @Test
    public void streamsMp3ToSonosGroup() throws Exception {
        try (UpnpRenderer renderer = new UpnpRenderer("urn:schemas-upnp-org:device:ZonePlayer:1", "Stand-in Sonos",
                "AVTransport", "RenderingControl", "GroupRenderingControl", "ZoneGroupTopology")) {
            renderer.values.put("CurrentZoneGroupName", "Living room");
            SinkDevice sink = connect(renderer, "Sonos", 4);
            assertTrue(sink instanceof SonosSink);
            assertEquals("Living room", sink.getAlias());
            assertTrue(renderer.values.get("CurrentURI").matches("x-rincon-mp3radio://.*/WeltaLor.MP3"));
            sink.setVolume(30);
            waitFor(() -> renderer.calls.contains("SetGroupVolume") && "30".equals(renderer.values.get("DesiredVolume")));
            assertTrue(renderer.calls.indexOf("SnapshotGroupVolume") < renderer.calls.indexOf("SetGroupVolume"));
            disconnect(renderer, sink);
        }
    }

    @Test
    public void streamsWavToStandaloneHeosPlayer() throws Exception {
        try (UpnpRenderer renderer = new UpnpRenderer("urn:schemas-denon-com:device:AiosDevice:1", "Stand-in HEOS",
                "AVTransport", "RenderingControl")) {
            SinkDevice sink = connect(renderer, "Heos", 2);
            assertTrue(sink instanceof HeosStreamItem);
            assertEquals("Stand-in HEOS", sink.getAlias());
            assertTrue(renderer.values.get("CurrentURI").endsWith("/WeltaLor.WAV"));
            assertTrue(renderer.values.get("CurrentURIMetaData").contains("object.item.audioItem.audioBroadcast.stream"));
            sink.setVolume(35);
            waitFor(() -> renderer.calls.contains("SetVolume") && "35".equals(renderer.values.get("DesiredVolume")));
            disconnect(renderer, sink);
        }
    }

    @Test
    public void mediaServerServesTheStream() throws Exception {
        // the start's broadcasts run before Wi-Fi is up; then the user ticks the media server in the Settings tab
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NetworkReceiver.networkConnected = true;
        activity.findViewById(R.id.enable_mediaserver).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !RegistryDiscovery.registryHolder.getRegistry().getLocalDevices().isEmpty();
        });
        LocalDevice server = RegistryDiscovery.registryHolder.getRegistry().getLocalDevices().iterator().next();
        // a control point reads the description where the server's announcement points, then browses the ContentDirectory
        URL base = new URL("http", "127.0.0.1", RegistryDiscovery.registryHolder.get().getRouter()
                .getActiveStreamServers(null).get(0).getPort(), "/");
        String description = http(new URL(base, RegistryDiscovery.registryHolder.get().getConfiguration().getNamespace()
                .getDescriptorPath(server).toString()), null);
        Matcher control = Pattern.compile("ContentDirectory:1</serviceType>.*?<controlURL>([^<]+)").matcher(description);
        assertTrue(description, control.find());
        URL controlUrl = new URL(base, control.group(1));
        assertTrue(browse(controlUrl, "0").contains("id=\"1\" parentID=\"0\""));
        Matcher item = Pattern.compile("http://[^&<]+/WeltaLor\\.WAV").matcher(browse(controlUrl, "1"));
        assertTrue(item.find());

        // a player fetches the WAV item: the server redirects it to the stream
        StreamFetch request = StreamFetch.start(item.group());
        waitFor(() -> request.status != null);
        assertTrue(request.status, request.status.contains("302"));
        StreamFetch player = StreamFetch.start(request.headers.get("location"));
        byte[] packet = new byte[4096];
        waitFor(() -> {
            SinkManager.sendAudioPacket(packet, packet.length, 2);
            return player.body().length > 2 * packet.length;
        });
        assertEquals("RIFF", new String(player.body(), 0, 4, StandardCharsets.US_ASCII));
        player.stop();
    }

    private static String browse(URL control, String id) throws IOException {
        return http(control, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:Browse xmlns:u=\""
                + "urn:schemas-upnp-org:service:ContentDirectory:1\"><ObjectID>" + id + "</ObjectID><BrowseFlag>BrowseDirectChildren"
                + "</BrowseFlag><Filter>*</Filter><StartingIndex>0</StartingIndex><RequestedCount>0</RequestedCount>"
                + "<SortCriteria></SortCriteria></u:Browse></s:Body></s:Envelope>");
    }

    /** GET, or a SOAP POST of the Browse action when a body is given; returns the answer's body. */
    private static String http(URL url, String soap) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (soap != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"urn:schemas-upnp-org:service:ContentDirectory:1#Browse\"");
            connection.getOutputStream().write(soap.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Lets the discovery find the renderer, connects its sink and streams packets of the type until the renderer read them. */
    private static SinkDevice connect(UpnpRenderer renderer, String discovery, int packetType) throws Exception {
        RegistryDiscovery.registryHolder.getRegistry().addListener(((RegistryDiscovery) SinkBroadcastReceiver.sinks.get(discovery)).registryListener);
        String id = renderer.udn.substring(5);
        new RetrieveRemoteDescriptors(RegistryDiscovery.registryHolder.get(), new RemoteDevice(new RemoteDeviceIdentity(
                new UDN(id), 1800, new URL(renderer.descriptionUrl()), null, InetAddress.getLoopbackAddress()))).run();
        waitFor(() -> SinkManager.findSinkById(id) != null);
        SinkDevice sink = SinkManager.findSinkById(id);

        SinkManager.connectSink(sink);
        waitFor(() -> sink.state == ConnectionState.CONNECTED);
        assertTrue(renderer.calls.indexOf("SetAVTransportURI") < renderer.calls.indexOf("Play"));
        assertTrue(renderer.calls.contains("Play"));
        byte[] packet = new byte[4096];
        waitFor(() -> {
            SinkManager.sendAudioPacket(packet, packet.length, packetType);
            return renderer.bytesRead.get() >= 4 * packet.length;
        });
        return sink;
    }

    private static void disconnect(UpnpRenderer renderer, SinkDevice sink) throws InterruptedException {
        SinkManager.disconnectSink(sink, true);
        waitFor(() -> renderer.calls.contains("Stop") && sink.state == ConnectionState.DISCONNECTED);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
