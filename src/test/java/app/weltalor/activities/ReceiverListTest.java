package app.weltalor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.weltalor.StreamControlTest;
import app.weltalor.sink.file.FileStorageSinkTest;
import app.weltalor.sinks.SinkManager;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import receivers.RaopReceiver;
import unnamed.ConnectionState;
import unnamed.SinkDevice;
import unnamed.SinksFragment;

/** The Receivers tab as a user drives it: add a receiver, connect it with its password, set its volume, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverListTest {

    static {
        try { // the native audio engine, which a connected sink sets up (see README)
            System.load(new File("target/native/libaudioproxy.so").getAbsolutePath());
        } catch (UnsatisfiedLinkError alreadyLoaded) {
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The Receivers tab of the started MainActivity. */
    static SinksFragment receiversTab(MainActivity activity) {
        activity.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SinksFragment) {
                return (SinksFragment) fragment;
            }
        }
        throw new AssertionError("no Receivers tab");
    }

    /** The list row of the receiver named alias, as the tab shows it. */
    static View row(SinksFragment tab, String alias) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = tab.getListView();
        for (int i = 0; i < tab.sinkAdapter.getCount(); i++) {
            if (alias.equals(tab.sinkAdapter.getItem(i).getAlias())) {
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError(alias + " not listed");
    }

    static SinkDevice sinkNamed(String alias) {
        for (SinkDevice sink : SinkManager.getAllSinks()) {
            if (alias.equals(sink.getAlias())) {
                return sink;
            }
        }
        throw new AssertionError(alias + " not found");
    }

    static MaterialDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void ok(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Menu "Add AirPlay receiver" with the given name and port on 127.0.0.1, a protected one. */
    static void addReceiver(MainActivity activity, String name, int port) {
        shadowOf(activity).clickMenuItem(R.id.action_airplay_add);
        MaterialDialog dialog = dialog();
        View form = dialog.getCustomView();
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.address)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.port)).setText(String.valueOf(port));
        form.findViewById(R.id.isProtected).performClick();
        ok(dialog);
    }

    @Test
    public void addedReceiverConnectsWithItsPasswordTakesVolumeAndDisconnects() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        FileStorageSinkTest.notificationListener();
        AppSettings.setRecordingSource(3); // capture then waits for the screen-capture consent, which no one gives here
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StreamControlTest.settle();
        SinksFragment tab = receiversTab(activity);

        // OK on the untouched "Add AirPlay receiver" dialog saves nothing
        int saved = SinkManager.virtualDevicesPrefs.getAll().size();
        shadowOf(activity).clickMenuItem(R.id.action_airplay_add);
        ok(dialog());
        assertEquals(saved, SinkManager.virtualDevicesPrefs.getAll().size());

        try (RaopReceiver receiver = new RaopReceiver()) {
            addReceiver(activity, "Stand-in", receiver.port());
            SinkDevice sink = sinkNamed("Stand-in");

            // a protected receiver asks for its password first, then connects
            row(tab, "Stand-in").findViewById(R.id.sinkIcon).performClick();
            MaterialDialog password = dialog();
            ((EditText) password.findViewById(android.R.id.input)).setText("secret");
            ok(password);
            assertEquals("secret", sink.getPassword());
            await(() -> sink.state == ConnectionState.CONNECTED);

            ((DiscreteSeekBar) row(tab, "Stand-in").findViewById(R.id.sinkSeekbar)).setProgress(70);
            await(() -> receiver.parameters.contains("volume: -9.000000"));

            row(tab, "Stand-in").findViewById(R.id.sinkIcon).performClick();
            await(() -> sink.state == ConnectionState.DISCONNECTED && receiver.methods.contains("TEARDOWN"));
            SinkManager.removeSink(sink);
            SinkManager.virtualDevicesPrefs.edit().clear().commit();
        }
    }
}
