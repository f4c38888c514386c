package app.weltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.quicksettings.Tile;
import android.view.View;
import android.widget.FrameLayout;

import app.weltalor.discovery.BaseDiscovery;
import app.weltalor.services.NotificationListenerService;
import app.weltalor.services.NotificationService;
import app.weltalor.services.TileService;
import app.weltalor.sinks.SinkManager;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;

import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import unnamed.AirPlaySink;
import unnamed.ConnectionState;
import unnamed.HttpSink;
import unnamed.HttpSinkInfo;
import unnamed.SinkBroadcastReceiver;
import unnamed.SinkDevice;

/** Stream control by broadcast, the foreground notification and the Quick Settings tile. */
@RunWith(RobolectricTestRunner.class)
public class StreamControlTest {

    static {
        try { // the native audio engine, which a connected sink sets up (see README)
            System.load(new java.io.File("target/native/libaudioproxy.so").getAbsolutePath());
        } catch (UnsatisfiedLinkError alreadyLoaded) {
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the discovery restarts of the start finish: each one resets the sinks of its type. */
    public static void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (Object discovery : SinkBroadcastReceiver.sinks.values()) {
            ((BaseDiscovery) discovery).executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        }
    }

    static void broadcast(String action, String sink, Integer volume) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(context.getPackageName()).putExtra(StreamControlBroadcastReceiver.BROADCAST_ACTION_EXTRA_SINK, sink);
        if (volume != null) {
            intent.putExtra(StreamControlBroadcastReceiver.BROADCAST_ACTION_EXTRA_VOLUME, volume);
        }
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastsSetVolumeOfSavedSinkAndDisconnectHttpSink() throws Exception {
        settle();
        // an AirPlay receiver saved by the user ("alias~priority~host~mute~artwork~icon"), and the HTTP sink
        SinkManager.virtualDevicesPrefs.edit().putString("AirPlayKitchen", "Kitchen~5~127.0.0.1~true~false~false").commit();
        SinkManager.refreshSinksOfType(AirPlaySink.class);
        new HttpSinkInfo().startDiscovery();
        SinkDevice airPlay = SinkManager.findSinkById("Kitchen");
        HttpSink http = (HttpSink) SinkManager.findManagedSink(new HttpSink());
        SinkManager.connectSink(http);
        await(() -> http.serverSocket != null && http.state == ConnectionState.CONNECTING);

        broadcast(StreamControlBroadcastReceiver.BROADCAST_ACTION_SET_VOLUME, airPlay.getPrefKey(), 30);
        assertEquals(30, airPlay.getVolume());

        broadcast(StreamControlBroadcastReceiver.BROADCAST_ACTION_DISCONNECT, http.getPrefKey(), null);
        await(() -> http.state == ConnectionState.DISCONNECTED);
        assertNull(http.serverSocket);

        SinkManager.virtualDevicesPrefs.edit().clear().commit();
        SinkManager.removeSink(airPlay);
        SinkManager.removeSink(http);
    }

    @Test
    public void notificationShowsStreamingAndItsButtonDisconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(NotificationListenerService.serviceComponent); // its process is not up
        AppSettings.setRecordingSource(3); // capture then waits for the screen-capture consent, which no one gives here
        settle();
        new HttpSinkInfo().startDiscovery();
        HttpSink http = (HttpSink) SinkManager.findManagedSink(new HttpSink());
        SinkManager.connectSink(http);
        await(() -> http.serverSocket != null);
        try (Socket client = new Socket("127.0.0.1", http.serverSocket.getLocalPort())) {
            client.getOutputStream().write("GET /WeltaLor.WAV HTTP/1.1\r\n\r\n".getBytes());
            await(() -> http.state == ConnectionState.CONNECTED);

            WeltaLorApplication.startNotificationService();
            ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create();
            Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10000);
            assertEquals("Streaming", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            View view = notification.contentView.apply(app, new FrameLayout(app));
            assertEquals(View.GONE, view.findViewById(R.id.notification_shutdown).getVisibility());
            View flash = view.findViewById(R.id.notification_flash);
            assertEquals("Disconnect", flash.getContentDescription());
            flash.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            await(() -> http.state == ConnectionState.DISCONNECTED);
            service.destroy();
        }
        SinkManager.removeSink(http);
    }

    @Test
    public void tileShutsTheAppDownAndStartsItInBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TileService tileService = Robolectric.buildService(TileService.class).create().get();
        tileService.onStartListening();
        Tile tile = tileService.getQsTile();
        assertEquals(Tile.STATE_ACTIVE, tile.getState());

        tileService.onClick(); // shuts the app down: the tile is told, the process ends
        await(() -> tile.getState() == Tile.STATE_INACTIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        tileService.onClick(); // starts the app in the background
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        tileService.onStopListening();
    }
}
