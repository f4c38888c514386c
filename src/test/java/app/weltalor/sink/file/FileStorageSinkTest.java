package app.weltalor.sink.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.weltalor.activities.MainActivity;
import app.weltalor.discovery.BaseDiscovery;
import app.weltalor.proxy.AudioProxy;
import app.weltalor.services.NotificationListenerService;
import app.weltalor.sinks.SinkManager;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.ConnectionState;
import unnamed.SinkBroadcastReceiver;
import unnamed.SinkDevice;

@RunWith(RobolectricTestRunner.class)
public class FileStorageSinkTest {
    private static boolean engineLoaded;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** The native audio engine, which Robolectric's no-op System.loadLibrary leaves out. */
    public static void loadEngine() {
        if (!engineLoaded) {
            try {
                System.load(new File("target/native/libaudioproxy.so").getAbsolutePath());
            } catch (UnsatisfiedLinkError alreadyLoaded) {
            }
            engineLoaded = true;
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The notification listener, bound the way Android binds it when the program asks (Robolectric creates
     * no service for bindService by itself).
     */
    public static NotificationListenerService notificationListener() {
        NotificationListenerService service = Robolectric.buildService(NotificationListenerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(NotificationListenerService.serviceComponent,
                service.onBind(new Intent("app.weltalor.services.BROADCAST_ACTION_BIND_NOTIFICATION_LISTENER_SERVICE")));
        return service;
    }

    /**
     * The user picks a folder in Settings (the storage row opens the system's folder picker, which hands back
     * the folder); the program then offers its file-storage sink. Audio comes from the native engine
     * (recording source 3, whose capture waits for the user's consent).
     */
    public static SinkDevice fileStorageSinkIn(File folder) throws Exception {
        loadEngine();
        AppSettings.setRecordingSource(3);
        Uri tree = FolderDocumentsProvider.install(folder);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fileStorageLocation_layout).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(tree));
        shadowOf(Looper.getMainLooper()).idle();
        // the discovery's restart has run
        ((BaseDiscovery) SinkBroadcastReceiver.sinks.get("FileStorage")).executor.submit(() -> { }).get();
        return SinkManager.getSinksOfType(FileStorageSink.class).get(0);
    }

    @Test
    public void recordsTheStreamAsMp3InTheChosenFolder() throws Exception {
        File folder = temp.newFolder();
        notificationListener();
        SinkDevice sink = fileStorageSinkIn(folder);
        SinkManager.connectSink(sink);
        await(() -> sink.state == ConnectionState.CONNECTED);
        Thread.sleep(200); // SinkManager.updateSinkState switches the engine's MP3 output on just after the state

        byte[] pcm = new byte[44100 * 4]; // one second of 16-bit stereo, a 440 Hz tone
        for (int i = 0; i < pcm.length / 4; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
            pcm[4 * i] = pcm[4 * i + 2] = (byte) sample;
            pcm[4 * i + 1] = pcm[4 * i + 3] = (byte) (sample >> 8);
        }
        AudioProxy.transfer(pcm, pcm.length, 44100);
        SinkManager.disconnectSink(sink, true);
        await(() -> sink.state == ConnectionState.DISCONNECTED);

        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("WeltaLor-\\d{4}(-\\d\\d){5}\\.mp3"));
        byte[] mp3 = Files.readAllBytes(files[0].toPath());
        assertTrue("an MP3 frame of about a second", mp3.length > 20000 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
    }
}
