package app.weltalor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.weltalor.StreamControlTest;
import app.weltalor.WeltaLorApplication;
import app.weltalor.sink.file.FileStorageSink;
import app.weltalor.sink.file.FolderDocumentsProvider;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;

import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.SettingsFragment;

/** The Settings tab as a user drives it: a receiver type's switch, the default track name, the buffer time. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** The switch on the File storage header; it shows while its section is open. */
    static SwitchCompat fileStorageSwitch(SettingsFragment settings) {
        return settings.headerViews[fileStorage(settings)].findViewById(R.id.header_switch);
    }

    static int fileStorage(SettingsFragment settings) {
        int index = 0;
        while (settings.sectionSinkClass(index) != FileStorageSink.class) {
            index++;
        }
        return index;
    }

    static void flip(SwitchCompat headerSwitch) throws Exception {
        headerSwitch.setPressed(true);
        headerSwitch.performClick();
        headerSwitch.setPressed(false);
        StreamControlTest.settle();
    }

    @Test
    public void fileStorageSwitchTrackNameAndBufferTime() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StreamControlTest.settle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);

        // open the File storage section; switching it on asks for a folder first
        settings.headerViews[fileStorage(settings)].performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, fileStorageSwitch(settings).getVisibility());
        flip(fileStorageSwitch(settings));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(FolderDocumentsProvider.install(temp.newFolder())));
        StreamControlTest.settle();
        // the section stays open with its switch on, and the file storage receiver is offered
        assertEquals(View.VISIBLE, settings.contentViews[fileStorage(settings)].getVisibility());
        assertEquals(View.VISIBLE, fileStorageSwitch(settings).getVisibility());
        assertTrue(fileStorageSwitch(settings).isChecked());
        assertEquals(1, SinkManager.getSinksOfType(FileStorageSink.class).size());

        flip(fileStorageSwitch(settings));
        assertTrue(SinkManager.getSinksOfType(FileStorageSink.class).isEmpty());
        flip(fileStorageSwitch(settings));
        assertEquals(1, SinkManager.getSinksOfType(FileStorageSink.class).size());

        settings.requireView().findViewById(R.id.defaultTrackName_layout).performClick();
        MaterialDialog trackName = ReceiverListTest.dialog();
        ((EditText) trackName.findViewById(android.R.id.input)).setText("Party");
        ReceiverListTest.ok(trackName);
        assertEquals("Party", WeltaLorApplication.preferences.getString("defaultTrackName", null));
        assertEquals("Party", ((TextView) settings.requireView().findViewById(R.id.defaultTrackName)).getText().toString());

        // buffer time: 0.25 s plus 5 steps of 0.05 s
        settings.requireView().findViewById(R.id.buffer_time_layout).performClick();
        MaterialDialog bufferTime = ReceiverListTest.dialog();
        ((DiscreteSeekBar) bufferTime.findViewById(R.id.buffer_time_seekbar)).setProgress(5);
        ReceiverListTest.ok(bufferTime);
        assertEquals(0.5f, WeltaLorApplication.preferences.getFloat("buffer_time", 0), 0.0001f);
        assertEquals("0.50s", ((TextView) settings.requireView().findViewById(R.id.buffer_time)).getText().toString());

        // the first section shows its switch while open, as the others do
        settings.headerViews[0].performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, settings.headerViews[0].findViewById(R.id.header_switch).getVisibility());
    }
}
