/*
 * Settings screen built as an accordion. Each segment pairs a header, which carries a sink-type
 * switch, with a lazily inflated content layout for that sink type, in the order of
 * sectionLayouts. The fragment is its own accordion adapter, toggle policy and state listener, so
 * opening and closing segments drives header switch visibility through setSectionEnabled. On every
 * resume it registers a broadcast receiver for settings changes. It then rebinds all views from
 * shared preferences through small bind helpers that read a value, show it and attach a click
 * listener that acts on it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.sinks.samsung.SamsungSink;
import app.weltalor.WeltaLorApplication;
import app.weltalor.dialogs.CheckableToggleClickListener;
import app.weltalor.dialogs.NotificationChangedClickListener;
import app.weltalor.dialogs.NullCallable;
import app.weltalor.dialogs.RefreshCallable;
import app.weltalor.dialogs.SinkToggleListener;
import app.weltalor.dialogs.SinksUpdateClickListener;
import app.weltalor.dialogs.UriClickListener;
import app.weltalor.dialogs.VolumeStepsDialogClickListener;
import app.weltalor.sink.file.FileStorageSink;
import app.weltalor.sink.firetv.FireTvSink;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;

import java.text.NumberFormat;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import pl.outofmemory.roboaccordion.RoboAccordionAdapter;
import pl.outofmemory.roboaccordion.RoboAccordionStateListener;
import pl.outofmemory.roboaccordion.RoboAccordionTogglePolicy;
import pl.outofmemory.roboaccordion.RoboAccordionView;

public final class SettingsFragment extends Fragment implements RoboAccordionAdapter, RoboAccordionStateListener, RoboAccordionTogglePolicy {
    /**
     * Titles are read once at class initialization. Index i of this array and of sectionLayouts
     * must name the same sink type, and there may be no more titles than layout entries, or
     * sectionSinkClass throws for the extra segments.
     */
    public static final String[] accordionTitles = WeltaLorApplication.getAppContext().getResources().getStringArray(R.array.accordian_preferences);
    public static final int accordionCount = accordionTitles.length;
    /**
     * The OpenDocumentTree contract returns the picked folder's Uri, or null when cancelled, to
     * SettingsCallbacks.
     */
    public final ActivityResultLauncher<Uri> activityResultLauncher;
    /**
     * Entries map a sink class to a content layout resource; list order is segment order.
     */
    public final List sectionLayouts;
    /**
     * Registered in onResume and unregistered in onPause, so it only hears broadcasts while the
     * screen is in front.
     */
    public final ActionReceiver settingsReceiver;
    /**
     * Filled by getHeaderView; a slot stays null until its header is inflated, which
     * setSectionEnabled checks.
     */
    public final View[] headerViews;
    /**
     * Content views are inflated once, so rebuilding the accordion keeps their bound settings.
     */
    public final View[] contentViews;
    /**
     * Index of the open segment, or -1 when none is open; getHeaderView reads it to decide switch
     * visibility.
     */
    public int expandedIndex;

    public SettingsFragment() {
        // Activity result registration is only allowed before the fragment is created
        this.activityResultLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), new SettingsCallbacks(this));
        // Each entry maps a sink class, which supplies the header's switch key and icon, to the
        // layout inflated as its segment content.
        AbstractMap.SimpleEntry[] entries = {new AbstractMap.SimpleEntry(AirPlaySink.class, Integer.valueOf(R.layout.accordian_preferences_airplay)), new AbstractMap.SimpleEntry(AriaCastSink.class, Integer.valueOf(R.layout.accordian_preferences_ariacast)), new AbstractMap.SimpleEntry(DlnaSinkDevice.class, Integer.valueOf(R.layout.accordian_preferences_dlna)), new AbstractMap.SimpleEntry(FireTvSink.class, Integer.valueOf(R.layout.accordian_preferences_firetv)), new AbstractMap.SimpleEntry(ChromecastSession.class, Integer.valueOf(R.layout.accordian_preferences_chromecast)), new AbstractMap.SimpleEntry(HeosStreamItem.class, Integer.valueOf(R.layout.accordian_preferences_heos)), new AbstractMap.SimpleEntry(SamsungSink.class, Integer.valueOf(R.layout.accordian_preferences_samsung)), new AbstractMap.SimpleEntry(SonosSink.class, Integer.valueOf(R.layout.accordian_preferences_sonos)), new AbstractMap.SimpleEntry(FileStorageSink.class, Integer.valueOf(R.layout.accordian_preferences_filestorage)), new AbstractMap.SimpleEntry(HttpSink.class, Integer.valueOf(R.layout.accordian_preferences_http))};
        this.sectionLayouts = Arrays.asList(entries);
        this.settingsReceiver = new ActionReceiver(4, this);
        this.headerViews = new View[accordionCount];
        this.contentViews = new View[accordionCount];
        this.expandedIndex = -1;
    }

    // Reads a float preference clamped to [minValue, 5], optionally storing the clamped value
    public static float loadClampedFloat(String key, float minValue, boolean saveIfClamped) {
        // A missing key reads as 2.0, and hasKey lets that default be written out on first use
        // when saveIfClamped is set.
        boolean hasKey = WeltaLorApplication.preferences.contains(key);
        float value = WeltaLorApplication.preferences.getFloat(key, 2.0f);
        float clamped = value;
        // Example with minValue 0.25: a stored 0.1 becomes 0.25, a stored 7.0 becomes 5.0, and 2.0
        // passes unchanged.
        if (value < minValue) {
            clamped = minValue;
        } else if (value > 5.0f) {
            clamped = 5.0f;
        }
        // Writes only when the key was absent or the value moved, so an in-range stored value
        // causes no write.
        if (saveIfClamped && (!hasKey || clamped != value)) {
            WeltaLorApplication.preferences.edit().putFloat(key, clamped).apply();
        }
        return clamped;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that case is ignored.
        try {
            requireContext().unregisterReceiver(this.settingsReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Audio source, file storage and general settings broadcasts all reach settingsReceiver.
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("app.weltalor.BROADCAST_ACTION_AUDIO_SOURCE_CHANGED");
        filter.addAction("app.weltalor.BROADCAST_ACTION_FILE_STORAGE_CHANGED");
        filter.addAction("app.weltalor.BROADCAST_ACTION_SETTINGS_CHANGED");
        // All settings are rebound on every resume so changes made elsewhere show up.
        requireContext().registerReceiver(this.settingsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        bindAllSettings();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The fragment serves as toggle policy, adapter and listener. The adapter supplies the
        // segment count, headers and content, and changes animate over 300 ms.
        RoboAccordionView accordion = (RoboAccordionView) requireView().findViewById(R.id.accordion);
        accordion.setTogglePolicy(this);
        accordion.setAccordionAdapter(this);
        accordion.setListener(this);
        accordion.setAnimDuration(300);
    }

    /**
     * Reads the boolean under prefKey and wraps customListener, which may be null, in a
     * PreferenceToggleListener tied to that key.
     */
    public final void bindCheckbox(String prefKey, boolean defaultValue, int viewId, View.OnClickListener customListener) {
        bindCheckedView(WeltaLorApplication.preferences.getBoolean(prefKey, defaultValue), viewId, new app.weltalor.dialogs.PreferenceToggleListener(prefKey, customListener));
    }

    public final void bindCheckedView(boolean checked, int viewId, View.OnClickListener listener) {
        // Every bind helper looks views up through requireView, which throws IllegalStateException
        // when there is no view. So they must run after onCreateView has returned one.
        CheckedTextView view = (CheckedTextView) requireView().findViewById(viewId);
        view.setChecked(checked);
        // The click listener receives the view itself together with the supplied listener.
        view.setOnClickListener(new CheckableToggleClickListener(view, listener));
    }

    public final void bindSpinner(int spinnerId, int entriesResId, String prefKey, int defaultValue, Callable callback) {
        Spinner spinner = (Spinner) requireView().findViewById(spinnerId);
        // Each entry uses layout_spinner and drops down as a multiline item.
        ArrayAdapter adapter = ArrayAdapter.createFromResource(requireContext(), entriesResId, R.layout.layout_spinner);
        adapter.setDropDownViewResource(R.layout.spinner_multiline_dropdown_item);
        spinner.setAdapter(adapter);
        // The stored int is the selected position, so defaultValue is an index into entriesResId.
        spinner.setSelection(WeltaLorApplication.preferences.getInt(prefKey, defaultValue));
        // A one-element array starting at 0 is handed to the listener as mutable state shared
        // across its calls.
        int[] initialSelection = {0};
        spinner.setOnItemSelectedListener(new SpinnerPreferenceListener(initialSelection, prefKey, callback));
    }

    public final Context getSafeContext() {
        // Falls back to the application context when the fragment is detached, so header inflation
        // and preference reads still work.
        Context context = getContext();
        if (context != null) {
            return context;
        }
        return WeltaLorApplication.getAppContext();
    }

    public final void updateSwitchVisibility(SwitchCompat headerSwitch, boolean isSectionEnabled) {
        // A disabled section's switch stays visible only while touch exploration is on.
        int visibility = View.VISIBLE;
        if (!isSectionEnabled) {
            Context context = getSafeContext();
            if (context != null) {
                // "accessibility" is the ACCESSIBILITY_SERVICE name; a missing manager counts as
                // touch exploration being off.
                AccessibilityManager am = (AccessibilityManager) context.getSystemService("accessibility");
                if (am == null || !am.isTouchExplorationEnabled()) {
                    visibility = View.GONE;
                }
            } else {
                visibility = View.GONE;
            }
        }
        headerSwitch.setVisibility(visibility);
    }

    public final void bindFloatSetting(RelativeLayout layout, TextView textView, String prefKey, float minValue, float step, boolean autoSave) {
        // Two fixed fraction digits, so a value of 2 shows as 2.00s with the locale's decimal
        // separator.
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        float value = loadClampedFloat(prefKey, minValue, autoSave);
        textView.setText(format.format(value) + "s");
        // The click listener gets the same key, minimum, autoSave flag, format and step, so it can
        // change the value and refresh textView.
        layout.setOnClickListener(new BufferTimeClickListener(this, prefKey, minValue, autoSave, format, step, textView));
    }

    public final void bindDefaultTrackName() {
        // Falls back to the app name when no track name is stored; the dialog listener starts from
        // the shown text.
        String trackName = WeltaLorApplication.preferences.getString("defaultTrackName", WeltaLorApplication.getAppContext().getString(R.string.app_name));
        ((TextView) requireView().findViewById(R.id.defaultTrackName)).setText(trackName);
        requireView().findViewById(R.id.defaultTrackName_layout).setOnClickListener(
                new DialogClickListener(this, trackName, 1));
    }

    public final void bindHttpSinkPort() {
        // A missing port reads as 0 and is shown as "0".
        String port = String.valueOf(WeltaLorApplication.preferences.getInt("http_sink_port", 0));
        ((TextView) requireView().findViewById(R.id.http_sink_port_setting)).setText(port);
        requireView().findViewById(R.id.http_sink_port_setting_layout).setOnClickListener(
                new DialogClickListener(this, port, 0));
    }

    public final void bindMediaServerToggle() {
        bindCheckbox("enableMediaServer", false, R.id.enable_mediaserver, new SettingsClickListener(this, 3));
        CheckedTextView view = (CheckedTextView) requireView().findViewById(R.id.enable_mediaserver);
        // The row is enabled again on every call, so after a rebind a change away from recording
        // source 3 restores the toggle.
        view.setEnabled(true);
        // Source 3 is the value bindRadioSources marks with the native button. In that case the
        // row is disabled and its click listener removed, and the stored value stays as shown.
        if (AppSettings.getRecordingSource() == 3) {
            view.setEnabled(false);
            view.setOnClickListener(null);
        }
    }

    public final void setMediaServerEnabled(boolean enabled) {
        // Saves the flag, then broadcasts a discovery restart limited to this app's package with
        // sink prefix Dlna, then redraws the toggle with its new state.
        SharedPreferences.Editor edit = WeltaLorApplication.preferences.edit();
        edit.putBoolean("enableMediaServer", enabled);
        edit.apply();
        Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_RESTART_DISCOVERY");
        intent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
        intent.putExtra("BROADCAST_ACTION_EXTRA_SINK_PREFIX", "Dlna");
        WeltaLorApplication.getAppContext().sendBroadcast(intent);
        bindMediaServerToggle();
    }

    public final void bindAllSettings() {
        // Runs from onResume, so the fragment's view must already exist. Each bind replaces the
        // listeners attached by the previous run.
        bindRadioSources();

        CheckedTextView mpDisplayOnly = (CheckedTextView) requireView().findViewById(R.id.media_projection_default_display_only);
        TextView mpDisplayOnlyDesc = (TextView) requireView().findViewById(R.id.media_projection_default_display_only_description);
        // SDK 34 and later show the display-only option; older versions hide it and drop its click
        // listener.
        boolean hasMediaProjection = Build.VERSION.SDK_INT >= 34;
        int mpVisibility = hasMediaProjection ? View.VISIBLE : View.GONE;
        mpDisplayOnly.setVisibility(mpVisibility);
        mpDisplayOnlyDesc.setVisibility(mpVisibility);
        if (!hasMediaProjection) {
            mpDisplayOnly.setOnClickListener(null);
        } else {
            bindCheckedView(WeltaLorApplication.preferences.getBoolean("mediaProjectionDefaultDisplayOnly", false),
                    R.id.media_projection_default_display_only, new PreferenceToggleListener(0));
        }

        ((TextView) requireView().findViewById(R.id.fileStorageLocation)).setText(WeltaLorApplication.getAppContext().getString(R.string.filestorage_none));
        // The label shows the none text first, and is replaced by the last path segment only when
        // a location is stored.
        Uri storageUri = AppSettings.getFileStorageLocation();
        if (storageUri != null) {
            ((TextView) requireView().findViewById(R.id.fileStorageLocation)).setText(storageUri.getLastPathSegment());
        }
        // The listener receives the current Uri, which may be null.
        requireView().findViewById(R.id.fileStorageLocation_layout).setOnClickListener(
                new UriClickListener(this, storageUri));

        bindMediaServerToggle();

        bindCheckedView(WeltaLorApplication.preferences.getBoolean("useDarkTheme", false),
                R.id.useDarkTheme, new SettingsClickListener(this, 4));

        bindCheckbox("noVolumeCommand", false, R.id.no_volume_command, SinksUpdateClickListener.INSTANCE);

        // buffer_time is at least 0.25 s, moves in steps of 0.05 s, and its clamped value is saved
        // back.
        bindFloatSetting((RelativeLayout) requireView().findViewById(R.id.buffer_time_layout),
                (TextView) requireView().findViewById(R.id.buffer_time),
                "buffer_time", 0.25f, 0.05f, true);

        // Stored as an int; only the value 1 checks the AirPlay 2 box.
        bindCheckedView(WeltaLorApplication.preferences.getInt("airplay_preferred_transport_mode", 0) == 1,
                R.id.prefer_airplay2, new PreferenceToggleListener(4));

        CheckedTextView ptpTiming = (CheckedTextView) requireView().findViewById(R.id.prefer_airplay2_ptp_timing);
        TextView ptpDesc = (TextView) requireView().findViewById(R.id.prefer_airplay2_ptp_timing_description);
        // When PTP timing is unsupported, the option and its description are hidden and left
        // without a listener.
        boolean enablePtp = SentryInitializer.ptpTimingSupported;
        int ptpVisibility = enablePtp ? View.VISIBLE : View.GONE;
        ptpTiming.setVisibility(ptpVisibility);
        ptpDesc.setVisibility(ptpVisibility);
        if (!enablePtp) {
            ptpTiming.setOnClickListener(null);
        } else {
            bindCheckedView(WeltaLorApplication.preferences.getBoolean("airplay2_prefer_ptp_timing", false),
                    R.id.prefer_airplay2_ptp_timing, new PreferenceToggleListener(2));
        }

        // Reads sonos_audio_format to enable or dim its row.
        bindSonosBuffer();

        // Spinner defaults are positions: 1 for DLNA, Fire TV, Samsung and Chromecast, and 0 for
        // Sonos and auto-disconnect.
        bindSpinner(R.id.dlna_audio_format_selection, R.array.dlna_audio_formats, "dlna_audio_format", 1, NullCallable.INSTANCE);
        // A new Sonos format enables or dims the Sonos buffer row.
        bindSpinner(R.id.sonos_audio_format_selection, R.array.sonos_audio_formats, "sonos_audio_format", 0,
                new RefreshCallable(this));
        bindSpinner(R.id.firetv_audio_format_selection, R.array.firetv_audio_formats, "firetv_audio_format", 1, NullCallable.INSTANCE);
        bindSpinner(R.id.samsung_audio_format_selection, R.array.samsung_audio_formats, "samsung_audio_format", 1, NullCallable.INSTANCE);
        bindSpinner(R.id.chromecast_audio_format_selection, R.array.chromecast_audio_formats, "chromecast_audio_format", 1, NullCallable.INSTANCE);

        bindCheckbox("enableNotificationVolumes", true, R.id.enable_notification_volumes, NotificationChangedClickListener.INSTANCE);

        // This value lives in the separate "WeltaLorApplicationPreferences" file and defaults to
        // enabled.
        Context ctx = getSafeContext();
        // With no context the switch shows as enabled, matching the stored default.
        boolean autoErrorReporting = ctx == null ? true
                : ctx.getSharedPreferences("WeltaLorApplicationPreferences", Context.MODE_PRIVATE)
                .getBoolean("automatic_error_reporting_enabled", true);
        bindCheckedView(autoErrorReporting, R.id.enable_automatic_error_reporting, new SettingsClickListener(this, 2));

        // These three pass no custom listener to bindCheckbox.
        bindCheckbox("accessibilitySpeakStreamStatus", false, R.id.enable_accessibility_stream_status_speech, null);
        bindCheckbox("disconnect_stops_music", false, R.id.disconnect_stops_music, null);
        bindCheckbox("extendedAutoConnect", false, R.id.enable_extendedAutoConnect, null);

        bindSpinner(R.id.auto_disconnect_option_selection, R.array.auto_disconnect_options, "auto_disconnect_option", 0, NullCallable.INSTANCE);

        bindCheckbox("forceFallbackCastReceiver", false, R.id.forceFallbackCastReceiver, null);
        bindCheckbox("disconnectOnChromecastMute", false, R.id.disconnectOnChromecastMute, null);

        RelativeLayout volumeStepsLayout = (RelativeLayout) requireView().findViewById(R.id.volume_steps_layout);
        TextView volumeStepsValue = (TextView) requireView().findViewById(R.id.volume_steps);
        // volume_steps defaults to 5 and shows as 5%.
        volumeStepsValue.setText(WeltaLorApplication.preferences.getInt("volume_steps", 5) + "%");
        volumeStepsLayout.setOnClickListener(new VolumeStepsDialogClickListener(this, volumeStepsValue));

        bindDefaultTrackName();
        bindHttpSinkPort();

    }

    public final void setSectionEnabled(int headerId, boolean enabled) {
        // Indices outside the titles array are ignored.
        if (headerId < 0 || headerId >= accordionCount) {
            return;
        }
        View headerView = this.headerViews[headerId];
        // A header not yet built by getHeaderView is skipped.
        if (headerView == null) {
            return;
        }
        SwitchCompat headerSwitch = (SwitchCompat) headerView.findViewById(R.id.header_switch);
        updateSwitchVisibility(headerSwitch, enabled);
        // Dimming follows the switch's checked state, not the enabled flag, which only governs the
        // switch's visibility.
        updateHeader(headerId, headerSwitch.isChecked());
    }

    /**
     * Title and sink icon of a header; both dim to 0.34 alpha while the sink type is switched off and
     * show at 0.87 while it is on.
     */
    public final void updateHeader(int index, boolean sinkTypeEnabled) {
        View headerView = this.headerViews[index];
        TextView title = (TextView) headerView.findViewById(R.id.header_title);
        ImageView icon = (ImageView) headerView.findViewById(R.id.header_icon);
        title.setText(accordionTitles[index]);
        // The icon is always the sink class's DISCONNECTED drawable, whatever any device's state.
        icon.setImageDrawable(SinkDevice.getStateDrawable(sectionSinkClass(index), ConnectionState.DISCONNECTED, false));
        title.setAlpha(sinkTypeEnabled ? 0.87f : 0.34f);
        icon.setAlpha(sinkTypeEnabled ? 0.87f : 0.34f);
    }

    public final Class sectionSinkClass(int index) {
        // Reads the key of the entry at index; an index past the last entry throws
        // IndexOutOfBoundsException.
        return (Class) ((Map.Entry) this.sectionLayouts.get(index)).getKey();
    }

    /**
     * Segment i holds the settings of the i-th sink type of sectionLayouts.
     */
    @Override
    public final int getSegmentCount() {
        return accordionCount;
    }

    /**
     * The header carries the switch that turns the sink type on or off ("enable" + its prefix, on by
     * default). The switch shows only on the open segment, or always while touch exploration is on.
     */
    @Override
    public final View getHeaderView(int index) {
        // Inflated without a parent each time it is asked for, and the new view replaces any
        // earlier one in headerViews.
        View headerView = LayoutInflater.from(getSafeContext()).inflate(R.layout.accordian_header, null);
        this.headerViews[index] = headerView;
        Class sinkClass = sectionSinkClass(index);
        String prefix;
        try {
            // SINK_PREFIX must be a public static field on the sink class. When it cannot be found
            // or read, the reflective failure becomes an IllegalStateException.
            prefix = (String) sinkClass.getField("SINK_PREFIX").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(sinkClass + " has no SINK_PREFIX", e);
        }
        SwitchCompat headerSwitch = (SwitchCompat) headerView.findViewById(R.id.header_switch);
        // The preference key is "enable" plus the prefix, so a prefix of Dlna reads enableDlna; a
        // missing key counts as on.
        headerSwitch.setChecked(WeltaLorApplication.preferences.getBoolean("enable" + prefix, true));
        headerSwitch.setOnCheckedChangeListener(new SinkToggleListener(this, sinkClass, prefix,
                (ImageView) headerView.findViewById(R.id.header_icon), (TextView) headerView.findViewById(R.id.header_title)));
        // Only the currently open segment gets a visible switch, apart from the touch exploration
        // case.
        updateSwitchVisibility(headerSwitch, index == this.expandedIndex);
        updateHeader(index, headerSwitch.isChecked());
        return headerView;
    }

    @Override
    public final View getContentView(int index) {
        if (this.contentViews[index] == null) {
            // The entry's value is the layout resource id; inflation uses getSafeContext and no
            // parent.
            int layout = (Integer) ((Map.Entry) this.sectionLayouts.get(index)).getValue();
            this.contentViews[index] = LayoutInflater.from(getSafeContext()).inflate(layout, null);
        }
        return this.contentViews[index];
    }

    /**
     * All segments start closed, and closing one opens none (the filler takes the space).
     */
    @Override
    public final int getFirstViewToExpandIndex() {
        return -1;
    }

    @Override
    public final int getNextViewToExpandIndex(int collapsingIndex) {
        return -1;
    }

    /**
     * The closing segment hides its switch as soon as it starts to close.
     */
    @Override
    public final void onAccordionStateWillChange(int expandSegmentIndex, int collapseSegmentIndex) {
        // An index outside the segments, such as -1, passes through setSectionEnabled without
        // effect.
        setSectionEnabled(collapseSegmentIndex, false);
    }

    @Override
    public final void onAccordionStateChanged(int expandSegmentIndex, int collapseSegmentIndex) {
        // Stored before the switch is shown, so a header rebuilt later by getHeaderView keeps its
        // switch visible.
        this.expandedIndex = expandSegmentIndex;
        setSectionEnabled(expandSegmentIndex, true);
    }

    public final void bindRadioSources() {
        // Recording sources 1, 2 and 3 check the mic, rsc and native buttons; any other value
        // leaves all three unchecked.
        CheckedTextView micButton = (CheckedTextView) requireView().findViewById(R.id.radio_button_source_mic);
        CheckedTextView rscButton = (CheckedTextView) requireView().findViewById(R.id.radio_button_source_rsc);
        CheckedTextView nativeButton = (CheckedTextView) requireView().findViewById(R.id.radio_button_source_native);

        micButton.setChecked(AppSettings.getRecordingSource() == 1);
        rscButton.setChecked(AppSettings.getRecordingSource() == 2);
        nativeButton.setChecked(AppSettings.getRecordingSource() == 3);

        // Each button gets a SettingsClickListener with its own action code.
        micButton.setOnClickListener(new SettingsClickListener(this, 5));
        nativeButton.setOnClickListener(new SettingsClickListener(this, 0));
        rscButton.setOnClickListener(new SettingsClickListener(this, 1));
    }

    public final void bindSonosBuffer() {
        RelativeLayout layout = (RelativeLayout) requireView().findViewById(R.id.buffer_time_layout_sonos);
        // Format position 0 disables the buffer row and fades it to 0.2 alpha; any other position
        // restores full alpha.
        boolean isGroupPlayback = WeltaLorApplication.preferences.getInt("sonos_audio_format", 0) == 0;
        layout.setEnabled(!isGroupPlayback);
        layout.setAlpha(isGroupPlayback ? 0.2f : 1.0f);
        // The Sonos buffer has a minimum of 0 and steps of 0.1 s, and its clamped value is not
        // saved back.
        bindFloatSetting((RelativeLayout) requireView().findViewById(R.id.buffer_time_layout_sonos),
                (TextView) requireView().findViewById(R.id.buffer_time_sonos),
                "buffer_time_sonos", 0.0f, 0.1f, false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_preferences, container, false);
    }
}
