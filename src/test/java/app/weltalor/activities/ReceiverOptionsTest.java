package app.weltalor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.weltalor.StreamControlTest;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;

import com.afollestad.materialdialogs.MaterialDialog;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.HttpSink;
import unnamed.HttpSinkInfo;
import unnamed.SinkDevice;
import unnamed.SinksFragment;

/** A receiver row's options as a user picks them: Rename, Delay and Hide. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverOptionsTest {

    /** Opens the row's options and picks the one whose title starts with option. */
    static void pick(SinksFragment tab, String alias, String option) {
        ReceiverListTest.row(tab, alias).findViewById(R.id.sinkSettingsIcon).performClick();
        ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView title = items.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && title.getText().toString().startsWith(option)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    @Test
    public void renameAndDelayAreStoredAndHideBlacklists() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StreamControlTest.settle();
        SinksFragment tab = ReceiverListTest.receiversTab(activity);
        ReceiverListTest.addReceiver(activity, "Kitchen", 5000);
        SinkDevice sink = ReceiverListTest.sinkNamed("Kitchen");

        pick(tab, "Kitchen", "Rename");
        MaterialDialog rename = ReceiverListTest.dialog();
        ((EditText) rename.findViewById(android.R.id.input)).setText("Living room");
        ReceiverListTest.ok(rename);
        assertEquals("Living room", sink.getAlias());

        pick(tab, "Living room", "Delay");
        MaterialDialog delay = ReceiverListTest.dialog();
        ((DiscreteSeekBar) delay.findViewById(R.id.buffer_time_seekbar)).setProgress(250);
        assertEquals("+ 250ms", ((TextView) delay.findViewById(R.id.buffer_time_current_value)).getText().toString());
        ReceiverListTest.ok(delay);
        assertEquals(0.25f, sink.getDeviceDelay(), 0.0001f);
        SinkManager.removeSink(sink);

        // a found receiver (the HTTP stream) is hidden instead of removed
        new HttpSinkInfo().startDiscovery();
        StreamControlTest.settle();
        SinkDevice http = SinkManager.findManagedSink(new HttpSink());
        pick(tab, http.getAlias(), "Hide");
        ReceiverListTest.ok(ReceiverListTest.dialog());
        assertTrue(SinkManager.blacklistPrefs.contains(http.getPrefKey()));
        assertEquals(-1, tab.sinkAdapter.getPosition(http));
        SinkManager.blacklistPrefs.edit().clear().commit();
        SinkManager.virtualDevicesPrefs.edit().clear().commit();
    }
}
