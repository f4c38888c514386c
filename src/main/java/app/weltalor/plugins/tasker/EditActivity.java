/*
 * Configuration screen for a plugin action: the user picks an action, a sink and a volume, and
 * finish packs them into the bundle and blurb returned to the plugin host. onCreate fills the sink
 * list from known devices, leaving out HttpSink and FileStorageSink entries, and restores an
 * earlier configuration from the incoming bundle. isValidBundle is shared with FireReceiver, which
 * reads the same keys to carry out the action.
 */
package app.weltalor.plugins.tasker;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.weltalor.sink.file.FileStorageSink;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import unnamed.ActivityItemAdapter;
import unnamed.HttpSink;
import unnamed.PluginActivity;
import unnamed.SinkDevice;
import unnamed.SpinnerSelectionListener;

public final class EditActivity extends PluginActivity {

    /**
     * Checks that the bundle contains the app.weltalor.extra.TASKER_ACTION
     * extra and holds at most 4 keys.
     *
     * @param bundle The bundle to validate; may be null (but will fail
     *               validation)
     */
    public static boolean isValidBundle(Bundle bundle) {
        if (null == bundle) {
            return false;
        }

        if (!bundle.containsKey("app.weltalor.extra.TASKER_ACTION")) {
            CommonUtils.log(Log.ERROR, "bundle must contain extra app.weltalor.extra.TASKER_ACTION", null);
            return false;
        }
        // Every key counts here, not only the three this activity writes.
        if (bundle.keySet().size() > 4) {
            CommonUtils.log(Log.ERROR, String.format(
                    "bundle must contain max. 4 keys, but currently contains %d keys: %s",
                    bundle.keySet().size(), bundle.keySet()), null);
            return false;
        }

        return true;
    }

    @Override
    public final void finish() {
        // When canceled is true no result is set here, but super.finish still closes the screen.
        if (!canceled) {
            final Spinner action = (Spinner) findViewById(R.id.tasker_action);
            final Spinner sinkSpinner = (Spinner) findViewById(R.id.tasker_sink);
            DiscreteSeekBar discreteSeekBar = (DiscreteSeekBar) findViewById(R.id.tasker_volume_seekbar);
            // The spinner position is itself the action code; FireReceiver switches on the same
            // numbers, so tasker_actions must keep that order.
            int actionInt = action.getSelectedItemPosition();
            SinkDevice sink = (SinkDevice) sinkSpinner.getSelectedItem();
            // Actions 2 (disconnect all) and 4 (shut down) need no sink
            if (actionInt != 2 && actionInt != 4
                    && sink == null) {
                // A sink action with no selected sink returns canceled, for example when the sink
                // spinner has no adapter because no eligible sinks exist.
                setResult(RESULT_CANCELED);
            } else {
                Bundle b = new Bundle();
                b.putInt("app.weltalor.extra.TASKER_ACTION", actionInt);
                if (sink != null) {
                    b.putString("app.weltalor.extra.TASKER_DEVICE",
                            sink.getPrefKey());
                }
                // Volume is stored for every action, although FireReceiver only uses it for action
                // 3.
                int volume = discreteSeekBar.getProgress();
                b.putInt("app.weltalor.extra.TASKER_VOLUME", volume);

                Intent result = new Intent();
                result.putExtra(
                        "com.twofortyfouram.locale.intent.extra.BUNDLE", b);

                Resources r = getResources();
                // Blurbs are indexed by the same position, so tasker_blurbs must line up with
                // tasker_actions; each entry is a format string given the alias and the volume.
                String[] blurbArray = r.getStringArray(R.array.tasker_blurbs);
                String rawBlurb = blurbArray[actionInt];

                String aliasTrimmed = "";
                if (sink != null) {
                    String alias = sink.getAlias();
                    aliasTrimmed = alias;
                    // Long aliases are cut to 20 characters, so a 25-character alias keeps only
                    // its first 20.
                    if (aliasTrimmed.length() > 20) {
                        aliasTrimmed = aliasTrimmed.substring(0, 20);
                    }
                }

                result.putExtra(
                        "com.twofortyfouram.locale.intent.extra.BLURB",
                        String.format(rawBlurb, aliasTrimmed, volume));
                setResult(RESULT_OK, result);
            }
        }
        super.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent forwardedIntent = getIntent();
        if (null != forwardedIntent) {
            Bundle forwardedBundle = forwardedIntent.getExtras();
            if (null != forwardedBundle) {
                try {
                    // containsKey forces the bundle to unparcel; if that throws, the extras are
                    // cleared instead of being read.
                    forwardedBundle.containsKey(null);
                } catch (Exception ignored) {
                    forwardedBundle.clear();
                }
            }
        }
        // The nested plugin bundle gets the same check.
        Bundle forwardedBundleLocale = getIntent().getBundleExtra(
                "com.twofortyfouram.locale.intent.extra.BUNDLE");
        if (null != forwardedBundleLocale) {
            try {
                forwardedBundleLocale.containsKey(null);
            } catch (Exception ignored) {
                forwardedBundleLocale.clear();
            }
        }

        setContentView(R.layout.tasker);
        final Spinner sinkSpinner = (Spinner) findViewById(R.id.tasker_sink);
        final LinearLayout sinkSpinnerLayout = (LinearLayout) findViewById(R.id.tasker_sink_selection);
        DiscreteSeekBar discreteSeekBar = (DiscreteSeekBar) findViewById(R.id.tasker_volume_seekbar);
        Spinner action = (Spinner) findViewById(R.id.tasker_action);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.tasker_actions, android.R.layout.simple_spinner_item
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        action.setAdapter(adapter);
        action.setOnItemSelectedListener(new SpinnerSelectionListener(sinkSpinnerLayout, discreteSeekBar));

        List<SinkDevice> sinks = new ArrayList<>();

        List<SinkDevice> availableSinks = new ArrayList<>();
        // Each stored key is deserialized, and keys that give null are skipped.
        Map<String, ?> items = SinkManager.knownDevicesPrefs.getAll();
        Iterator<String> iter = items.keySet().iterator();

        while (iter.hasNext()) {
            String key = iter.next();
            SinkDevice s = SinkManager.deserializeSink(key);
            if (s != null) {
                availableSinks.add(s);
            }
        }

        // Sorted by SinkDevice's natural order before filtering, so the spinner keeps that order.
        Collections.sort(availableSinks);

        for (SinkDevice s : availableSinks) {
            if (!(s instanceof HttpSink)
                    && !(s instanceof FileStorageSink)) {
                sinks.add(s);
            }
        }

        // With no eligible sinks the spinner is hidden and gets no adapter, so its selected item
        // stays null.
        if (sinks.size() > 0) {
            sinkSpinner.setAdapter(new ActivityItemAdapter(this, sinks));
        } else {
            sinkSpinner.setVisibility(View.GONE);
        }

        // Clears the listener before setting the default of 50, so the change is reported to no
        // one.
        discreteSeekBar.setOnProgressChangeListener(null);
        discreteSeekBar.setProgress(50);

        /* Restore the previously saved settings */
        if (savedInstanceState == null) {
            // Restores only with a valid bundle; a missing volume key reads as 0.
            if (isValidBundle(forwardedBundleLocale)) {
                action.setSelection(forwardedBundleLocale
                        .getInt("app.weltalor.extra.TASKER_ACTION"));
                String sinkKey = forwardedBundleLocale
                        .getString("app.weltalor.extra.TASKER_DEVICE");
                if (sinkKey != null) {
                    SinkDevice sink = SinkManager.deserializeSink(sinkKey);
                    // indexOf relies on SinkDevice equality; a sink that is gone or filtered out
                    // gives -1, and the first entry stays selected.
                    int index = sinks.indexOf(sink);
                    if (index > -1) {
                        sinkSpinner.setSelection(index);
                    }
                }
                int volume = forwardedBundleLocale
                        .getInt("app.weltalor.extra.TASKER_VOLUME");
                discreteSeekBar.setProgress(volume);
            }
        }
    }
}
