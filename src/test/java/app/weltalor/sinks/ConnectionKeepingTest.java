package app.weltalor.sinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import app.weltalor.WeltaLorApplication;
import app.weltalor.services.NotificationListenerService;
import app.weltalor.services.NotificationServiceTest;
import app.weltalor.storage.AppSettings;

import java.lang.reflect.Field;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import receivers.RaopReceiver;
import unnamed.AirPlaySink;
import unnamed.ConnectionState;
import unnamed.HttpSink;

/** Connections end when nothing plays, and come back after an error. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionKeepingTest {

    @Test
    public void idleReceiverIsDisconnectedByTheScheduledCheck() throws Exception {
        AppSettings.setRecordingSource(3); // capture then waits for a consent no one gives; the check runs for it
        WeltaLorApplication.preferences.edit().putInt("auto_disconnect_option", 1).commit(); // after 2 minutes
        HttpSink[] sink = new HttpSink[1];
        try (Socket client = NotificationServiceTest.connectHttpSink(sink)) {
            assertNotNull(SinkManager.autoDisconnector);
            Field lastAudio = SinkManager.class.getDeclaredField("LAST_AUDIO_DATA_TIMESTAMP");
            lastAudio.setAccessible(true);
            lastAudio.setLong(null, System.nanoTime() - 150_000_000_000L); // 2.5 minutes pass without audio
            Thread check = new Thread(SinkManager.autoDisconnectTask); // the executor's next run
            check.start();
            check.join();
            NotificationServiceTest.await(() -> sink[0].state == ConnectionState.DISCONNECTED);
            Notification notice = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(40000);
            assertEquals("Disconnected", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        } finally {
            SinkManager.removeSink(sink[0]);
        }
    }

    @Test
    public void receiverThatWentAwayIsReconnectedWhenItReturns() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(NotificationListenerService.serviceComponent); // its process is not up
        AppSettings.setRecordingSource(3); // capture then waits for a consent no one gives
        shadowOf(Looper.getMainLooper()).idle(); // the change of source disconnects all first
        int port;
        try (RaopReceiver gone = new RaopReceiver()) {
            port = gone.port();
            SinkManager.virtualDevicesPrefs.edit().putString("AirPlayaway", "Away~" + port
                    + "~127.0.0.1~false~false~false~false~false").commit();
        }
        SinkManager.refreshSinksOfType(AirPlaySink.class);
        AirPlaySink sink = (AirPlaySink) SinkManager.findSinkById("away");
        try {
            SinkManager.connectSink(sink);
            NotificationServiceTest.await(() -> sink.state == ConnectionState.ERROR);
            try (RaopReceiver back = new RaopReceiver(false, port)) { // it returns before the retry, 5 s after the error
                NotificationServiceTest.await(() -> sink.state == ConnectionState.CONNECTED);
                SinkManager.disconnectSink(sink, true);
                NotificationServiceTest.await(() -> sink.state == ConnectionState.DISCONNECTED);
            }
        } finally {
            SinkManager.virtualDevicesPrefs.edit().remove("AirPlayaway").commit();
            SinkManager.removeSink(sink);
        }
    }
}
