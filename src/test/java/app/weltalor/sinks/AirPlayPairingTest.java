package app.weltalor.sinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.weltalor.WeltaLorApplication;
import app.weltalor.activities.MainActivity;
import app.weltalor.proxy.AudioProxy;
import app.weltalor.sink.file.FileStorageSinkTest;
import app.weltalor.storage.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import receivers.RaopReceiver;
import unnamed.AirPlaySink;
import unnamed.ConnectionState;
import unnamed.SinksFragment;

/**
 * A receiver that takes only verified devices (the stand-in, its /info asks for verification) is tapped in
 * the receiver list: the PIN dialog opens while the receiver shows a PIN; a wrong PIN is refused and asked
 * again, the shown one pairs, and the receiver then verifies the stored key, connects and gets audio.
 */
@RunWith(RobolectricTestRunner.class)
public class AirPlayPairingTest {
    static void enterPin(String pin) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.input)).setText(pin);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static boolean idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    @Test
    public void pairsWithShownPinThenConnectsAndStreams() throws Exception {
        AirPlayStreamTest.loadEngine();
        // the user allowed recording and notifications, so the list connects straight away
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        FileStorageSinkTest.notificationListener();
        AppSettings.setRecordingSource(3); // capture then waits for the screen-capture consent; the test feeds the engine
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.pager.setCurrentItem(1);
        idle();
        SinksFragment fragment = null;
        for (Fragment each : activity.getSupportFragmentManager().getFragments()) {
            if (each instanceof SinksFragment) fragment = (SinksFragment) each;
        }
        try (RaopReceiver receiver = new RaopReceiver(true)) {
            SinkManager.virtualDevicesPrefs.edit().putString("AirPlaypinstandin", "Pin stand-in~" + receiver.port()
                    + "~127.0.0.1~false~false~false~false~false").commit();
            SinkManager.refreshSinksOfType(AirPlaySink.class);
            AirPlaySink sink = (AirPlaySink) SinkManager.findSinkById("pinstandin");
            // as discovery sets it from the receiver's flags
            sink.pairingRequired = true;
            try {
                fragment.onSinkClicked(sink);
                AirPlayStreamTest.await("a PIN", () -> idle() && receiver.pins.size() == 1);
                enterPin(String.format("%04d", (Integer.parseInt(receiver.pins.get(0)) + 1) % 10000));
                AirPlayStreamTest.await("the PIN asked again", () -> idle() && receiver.pins.size() == 2);
                assertTrue(receiver.pairedKeys.isEmpty());

                enterPin(receiver.pins.get(1));
                AirPlayStreamTest.await("CONNECTED", () -> idle() && sink.state == ConnectionState.CONNECTED);
                assertEquals(1, receiver.pairedKeys.size());
                assertEquals(1, receiver.verified.get());
                assertTrue(WeltaLorApplication.preferences.contains("devicePaired" + sink.id));
                AirPlayStreamTest.await("10 audio packets", () -> {
                    AudioProxy.transfer(new byte[352 * 4], 352 * 4, 44100);
                    return receiver.audioPackets.get() >= 10;
                });
                SinkManager.disconnectSink(sink, true);
                AirPlayStreamTest.await("DISCONNECTED", () -> sink.state == ConnectionState.DISCONNECTED);
            } finally {
                sink.unpair();
                SinkManager.virtualDevicesPrefs.edit().remove("AirPlaypinstandin").commit();
                SinkManager.removeSink(sink);
            }
        }
    }
}
