package app.weltalor.sinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import app.weltalor.services.UPnPService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.types.UDN;
import org.jupnp.protocol.RetrieveRemoteDescriptors;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.function.BooleanSupplier;

import receivers.UpnpRenderer;
import unnamed.ConnectionState;
import unnamed.DlnaSinkDevice;
import unnamed.RegistryDiscovery;
import unnamed.ServiceConnectionHandler;
import unnamed.SinkBroadcastReceiver;
import unnamed.SinkDevice;
import unnamed.SonosSink;

/**
 * Streams to UPnP renderers that the program's discoveries find in the UPnP registry: jUPnP reads the
 * stand-in's description at its URL, as after an SSDP answer.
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
