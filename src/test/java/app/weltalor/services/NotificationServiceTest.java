package app.weltalor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import app.weltalor.StreamControlTest;
import app.weltalor.WeltaLorApplication;
import app.weltalor.activities.RequestMediaProjectionPermissionActivity;
import app.weltalor.proxy.AudioProxy;
import app.weltalor.sinks.SinkManager;
import app.weltalor.storage.AppSettings;

import java.net.Socket;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import unnamed.ConnectionState;
import unnamed.HttpSink;
import unnamed.HttpSinkInfo;

/** The notification service speaks stream states and follows the screen capture's end. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The HTTP sink, connected once a player on this machine fetches its stream. */
    public static Socket connectHttpSink(HttpSink[] sink) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareComponentUnbindable(NotificationListenerService.serviceComponent); // its process is not up
        StreamControlTest.settle();
        new HttpSinkInfo().startDiscovery();
        HttpSink http = sink[0] = (HttpSink) SinkManager.findManagedSink(new HttpSink());
        SinkManager.connectSink(http);
        await(() -> http.serverSocket != null);
        Socket client = new Socket("127.0.0.1", http.serverSocket.getLocalPort());
        client.getOutputStream().write("GET /WeltaLor.WAV HTTP/1.1\r\n\r\n".getBytes());
        await(() -> http.state == ConnectionState.CONNECTED);
        return client;
    }

    @Test
    public void speaksWhenReceiverConnectsAndDisconnects() throws Exception {
        WeltaLorApplication.preferences.edit().putBoolean("accessibilitySpeakStreamStatus", true).commit();
        AppSettings.setRecordingSource(3); // capture then waits for a screen-capture consent, which no one gives here
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        HttpSink[] sink = new HttpSink[1];
        try (Socket client = connectHttpSink(sink)) {
            await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
            ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
            engine.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the speech engine is ready
            await(() -> engine.getSpokenTextList().contains(sink[0] + ": Connected"));
            SinkManager.disconnectSink(sink[0], true);
            await(() -> engine.getSpokenTextList().equals(List.of(sink[0] + ": Connected", sink[0] + ": Disconnected")));
        }
        service.onDestroy();
        SinkManager.removeSink(sink[0]);
    }

    /** AudioProxy's statics outlive the Application of an earlier test, which alone registered its monitor. */
    public static void registerEngineMonitor() {
        Application app = RuntimeEnvironment.getApplication();
        if (shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.getBroadcastReceiver() == AudioProxy.monitor)) {
            AudioProxy.connected = false;
            ((WeltaLorApplication) app).onCreate();
        }
    }

    @Test
    public void leavesMediaProjectionStateWhenScreenCaptureEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        registerEngineMonitor();
        AppSettings.setRecordingSource(3);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        HttpSink[] sink = new HttpSink[1];
        try (Socket client = connectHttpSink(sink)) {
            // the engine asks for the screen-capture consent, and the user gives it
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals(RequestMediaProjectionPermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            ActivityController<RequestMediaProjectionPermissionActivity> consent = Robolectric.buildActivity(RequestMediaProjectionPermissionActivity.class).create();
            shadowOf(consent.get()).receiveResult(shadowOf(consent.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
            Intent prepare;
            do { // the consent goes to the service among the app's other service starts
                prepare = shadowOf(app).getNextStartedService();
            } while (!"app.weltalor.action.PREPARE_MEDIA_PROJECTION".equals(prepare.getAction()));
            service.onStartCommand(prepare, 0, 1);
            assertEquals(3, service.mediaProjectionState);
            assertTrue((service.resolveForegroundServiceType() & ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION) != 0);
            shadowOf(Looper.getMainLooper()).idle(); // the engine starts the capture with the consent

            // the capture ends: with the stream, or at once where Robolectric grants no MediaProjection
            SinkManager.disconnectSink(sink[0], true);
            await(() -> service.mediaProjectionState == 1 && AudioProxy.workerThread == null);
            assertEquals(0, service.resolveForegroundServiceType() & ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        }
        service.onDestroy();
        SinkManager.removeSink(sink[0]);
    }
}
