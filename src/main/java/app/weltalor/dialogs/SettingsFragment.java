/*
 * Builds the settings screen from shared preferences and keeps it current. h0 registers a receiver
 * for three change broadcasts and calls refreshSettings, which rebinds the controls and replaces
 * their listeners; c0 unregisters it. Spinners and checkboxes write their values back to
 * preferences on change, and some changes also run callbacks or send broadcasts. Choosing the rsc
 * source runs RootCheckTask, which shows the progress dialog created in l0, then sets the
 * recording source and, on failure, builds a dialog that explains why.
 */
package app.weltalor.dialogs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.weltalor.WeltaLorApplication;
import app.capture.OpenSettingsClickListener;
import app.capture.RootServiceManager;
import app.capture.StopServiceClickListener;
import app.weltalor.sink.base.Sink;
import app.sink.allplay.AllPlaySink;
import app.weltalor.sinks.chromecast.ChromecastSink;
import app.sink.dlna.DlnaSink;
import app.weltalor.sink.file.FileStorageSink;
import app.weltalor.sink.firetv.FireTvSink;
import app.sinks.heos.HeosSink;
import app.dalnenor.raop.AirPlayDevice;
import app.sinks.roku.RokuSink;
import app.sinks.samsung.SamsungSink;
import app.sinks.sonos.SonosSink;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;

import d.j.a.a_2;

import java.text.NumberFormat;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import pl.outofmemory.roboaccordion.RoboAccordionView;

/**
 * Implementing both j.a.a.a_2 and j.a.a.b_2 is what lets l0 hand this fragment to the accordion as
 * its adapter and as its listener.
 */
public final class SettingsFragment extends b.l.b.m implements j.a.a.a_2, j.a.a.b_2 {
	/**
	 * Read once, when the class is initialized, through the application context, so
	 * WeltaLorApplication must already provide a context before this class is first used.
	 */
	public static final String[] accordionPreferenceNames = WeltaLorApplication.getAppContext().getResources().getStringArray(R.array.accordian_preferences);

	/**
	 * Sizes accordionViews; it is not final, but changing it later does not resize arrays that
	 * already exist.
	 */
	public static int accordionPreferenceCount = accordionPreferenceNames.length;

	/**
	 * Created in l0; RootCheckTask calls show on it in onPreExecute, so l0 must have run before a
	 * task starts. It is built non-cancelable, and in this class only onPostExecute dismisses it.
	 */
	public ProgressDialog progressDialog;

    public final b.a.e.c_2<Uri> pickFolderLauncher;

	/**
	 * Maps each of the ten sink classes to its accordion preference layout; Arrays.asList gives a
	 * fixed-size list, so adding entries at runtime throws.
	 */
	public final List<AbstractMap.SimpleEntry<? extends Class<? extends Sink>, Integer>> accordionLayouts =
			Arrays.asList(
					new AbstractMap.SimpleEntry<>(AirPlayDevice.class, R.layout.accordian_preferences_airplay),
					new AbstractMap.SimpleEntry<>(AllPlaySink.class, R.layout.accordian_preferences_allplay),
					new AbstractMap.SimpleEntry<>(DlnaSink.class, R.layout.accordian_preferences_dlna),
					new AbstractMap.SimpleEntry<>(FireTvSink.class, R.layout.accordian_preferences_firetv),
					new AbstractMap.SimpleEntry<>(ChromecastSink.class, R.layout.accordian_preferences_chromecast),
					new AbstractMap.SimpleEntry<>(HeosSink.class, R.layout.accordian_preferences_heos),
					new AbstractMap.SimpleEntry<>(RokuSink.class, R.layout.accordian_preferences_roku),
					new AbstractMap.SimpleEntry<>(SamsungSink.class, R.layout.accordian_preferences_samsung),
					new AbstractMap.SimpleEntry<>(SonosSink.class, R.layout.accordian_preferences_sonos),
					new AbstractMap.SimpleEntry<>(FileStorageSink.class, R.layout.accordian_preferences_filestorage));

	/**
	 * l0 checks whether this task is still RUNNING and, if so, shows the progress dialog again.
	 */
	public RootCheckTask discoveryTask = null;

	/**
	 * Registered in h0 and unregistered in c0; any of the three filtered actions reruns
	 * refreshSettings.
	 */
	public BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshSettings();
		}
	};

	/**
	 * Attached to the mic radio only while mic is the checked source; setupAudioSourceRadios
	 * clears it on each refresh.
	 */
	public View.OnLongClickListener sourceLongClickListener =
			new LongClickRefreshListener(this);

	public SettingsFragment() {
		// The launcher is registered at construction; a null uri ends the callback without
		// touching the stored location.
		pickFolderLauncher = registerForActivityResult(new b.a.e.h.b_2(), uri -> {
			if (uri == null) {
				return;
			}

            // Persist read and write access so the chosen tree stays usable after a restart.
            g().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// Saved only after the permission call returns, so if that call throws, the old
			// location stays.
			AppSettings.setFileStorageLocation(uri);
		});
	}

	/**
	 * Inflates fragment_preferences without attaching it to the container.
	 */
	@Override
	public View S(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_preferences, container, false);
	}

	@Override
	public void c0() {
		super.c0();

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so a c0 with no earlier h0 is tolerated.
		try {
			g().unregisterReceiver(settingsReceiver);
		} catch (IllegalArgumentException ex) {
			// ignore
		}
	}

	@Override
	public void h0() {
		super.h0();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("app.weltalor.BROADCAST_ACTION_AUDIO_SOURCE_CHANGED");
		intentFilter.addAction("app.weltalor.BROADCAST_ACTION_FILE_STORAGE_CHANGED");
		intentFilter.addAction("app.weltalor.BROADCAST_ACTION_SETTINGS_CHANGED");
		g().registerReceiver(settingsReceiver, intentFilter);

		// Refreshing at once shows changes made while the receiver was not registered.
		refreshSettings();
	}

	@Override
	public void l0(View view, Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(g());
		progressDialog.setTitle(R.string.dialog_progress_initializing_title);
		progressDialog.setMessage(C(R.string.dialog_progress_initializing_message));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		// A task still RUNNING gets its dialog back here; a finished task, or no task, shows
		// nothing.
		AsyncTask<Void, Void, Boolean> discoveryTask = this.discoveryTask;
		if (discoveryTask != null && discoveryTask.getStatus() == AsyncTask.Status.RUNNING) {
			progressDialog.show();
		}

		RoboAccordionView accordianView = (RoboAccordionView)Q.findViewById(R.id.accordion);
		// The policy returns -1 from both of its methods, whatever the index.
		accordianView.setTogglePolicy(new CollapsedAccordionPolicy());

		accordianView.setAccordionAdapter(this);
		accordianView.setListener(this);
		accordianView.setAnimDuration(300);
	}

	/**
	 * Rebinds the controls from stored preferences and attaches new listeners; it runs from h0 and
	 * on every broadcast the receiver gets, so each step must be safe to repeat.
	 */
	public final void refreshSettings() {
		setupAudioSourceRadios();

		// show file storage location
        ((TextView)Q.findViewById(R.id.fileStorageLocation)).setText(WeltaLorApplication.getAppContext().getString(R.string.filestorage_none));

		// With no stored tree the label keeps the none text set just before; otherwise the tree's
		// last path segment replaces it.
		Uri treeUri = AppSettings.getFileStorageLocation();
		if (treeUri != null) {
			((TextView)Q.findViewById(R.id.fileStorageLocation)).setText(treeUri.getLastPathSegment());
		}

		// The click listener receives treeUri even when it is null.
		Q.findViewById(R.id.fileStorageLocation_layout).setOnClickListener(new UriClickListener(this, treeUri));

		// set up enable media server option
		updateMediaServerOption();

		// Dark theme defaults to off; the toggle wraps DarkThemeListener in a
		// CheckableToggleClickListener.
		boolean useDarkTheme = WeltaLorApplication.preferences.getBoolean("useDarkTheme", false);
		DarkThemeListener darkThemeListener = new DarkThemeListener(this);
		CheckedTextView darkThemeTextView = (CheckedTextView) Q.findViewById(R.id.useDarkTheme);
		darkThemeTextView.setChecked(useDarkTheme);
		darkThemeTextView.setOnClickListener(new CheckableToggleClickListener(darkThemeTextView, darkThemeListener));

		setupCheckbox("noVolumeCommand", false, R.id.no_volume_command, SinksUpdateClickListener.INSTANCE);
		// The general buffer time uses key buffer_time and shows a 2.00s default when nothing is
		// stored.
		setupBufferTimeControl((RelativeLayout)Q.findViewById(R.id.buffer_time_layout), (TextView)Q.findViewById(R.id.buffer_time), "buffer_time");
		// The Sonos buffer control goes through updateSonosBufferTime so that its enabled state
		// follows the Sonos format.
		updateSonosBufferTime();

		// From Android O the notification type picker is hidden; below O the spinner saves
		// notification_type, defaults to index 2, and runs NotificationChangedCallable on a
		// change.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Q.findViewById(R.id.notification_selection_layout).setVisibility(View.GONE);
		} else {
			Q.findViewById(R.id.notification_selection_layout).setVisibility(View.VISIBLE);
			setupSpinnerWithAction(R.id.notification_selection, R.array.notification_types, "notification_type", 2, NotificationChangedCallable.INSTANCE);
		}

		// The format spinners default to index 1, except Sonos, which defaults to 0 and runs
		// RefreshCallable on a change.
		setupSpinner(R.id.dlna_audio_format_selection, R.array.dlna_audio_formats, "dlna_audio_format", 1);
		setupSpinnerWithAction(R.id.sonos_audio_format_selection, R.array.sonos_audio_formats, "sonos_audio_format", 0, new RefreshCallable(this));
		setupSpinner(R.id.allplay_audio_format_selection, R.array.allplay_audio_formats, "allplay_audio_format", 1);
		setupSpinner(R.id.firetv_audio_format_selection, R.array.firetv_audio_formats, "firetv_audio_format", 1);
		setupSpinner(R.id.samsung_audio_format_selection, R.array.samsung_audio_formats, "samsung_audio_format", 1);
		setupSpinner(R.id.chromecast_audio_format_selection, R.array.chromecast_audio_formats, "chromecast_audio_format", 1);

		setupSpinner(R.id.auto_connect_option_selection, R.array.auto_connect_options, "auto_connect_option", 0);
		// The only checkbox here whose default is true.
		setupCheckbox("enableNotificationVolumes", true, R.id.enable_notification_volumes, NotificationChangedClickListener.INSTANCE);
		setupCheckbox("disconnect_stops_music", false, R.id.disconnect_stops_music, null);

		setupCheckbox("extendedAutoConnect", false, R.id.enable_extendedAutoConnect, null);
		setupSpinner(R.id.auto_disconnect_option_selection, R.array.auto_disconnect_options, "auto_disconnect_option", 0);
		setupCheckbox("forceFallbackCastReceiver", false, R.id.forceFallbackCastReceiver, null);
		setupCheckbox("disconnectOnChromecastMute", false, R.id.disconnectOnChromecastMute, null);

		// Volume steps show as a percentage with a default of 5; VolumeStepsDialogClickListener
		// receives the value view.
		RelativeLayout volumeStepLayout = (RelativeLayout) Q.findViewById(R.id.volume_steps_layout);
		TextView volumeStepValue = (TextView) Q.findViewById(R.id.volume_steps);
		volumeStepValue.setText(WeltaLorApplication.preferences.getInt("volume_steps", 5) + "%");
		volumeStepLayout.setOnClickListener(new VolumeStepsDialogClickListener(this, volumeStepValue));

		setupDefaultTrackName();
	}

	/**
	 * Checks the one radio that matches the stored source, 1, 2 or 3; any other stored value
	 * leaves all three unchecked.
	 */
	public final void setupAudioSourceRadios() {
		// Below Android 10 the native radio is disabled, and further down it also gets no click
		// listener.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			// not support before android 10
			Q.findViewById(R.id.radio_button_source_native).setEnabled(false);
		}

		CheckedTextView micTextView = (CheckedTextView) Q.findViewById(R.id.radio_button_source_mic);
		CheckedTextView rscTextView = (CheckedTextView) Q.findViewById(R.id.radio_button_source_rsc);
		CheckedTextView nativeTextView = (CheckedTextView) Q.findViewById(R.id.radio_button_source_native);

		// recording source: 1 = mic, 2 = rsc, 3 = native
		micTextView.setChecked(AppSettings.getRecordingSource() == 1);
		rscTextView.setChecked(AppSettings.getRecordingSource() == 2);
		nativeTextView.setChecked(AppSettings.getRecordingSource() == 3);

		// Cleared first because this runs on every refresh, and a long-click listener from an
		// earlier mic selection would otherwise stay after another source is chosen.
		Q.findViewById(R.id.radio_button_source_mic).setOnLongClickListener(null);
		if (micTextView.isChecked()) {
			// mic selected -> enable long click listener
			micTextView.setOnLongClickListener(sourceLongClickListener);
		}

		micTextView.setOnClickListener(new RadioMicClickListener(this));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			nativeTextView.setOnClickListener(new NativeSourceClickListener(this));
		}
		// Clicking rsc starts a root check instead of saving 2; in this class only RootCheckTask
		// writes source 2.
		rscTextView.setOnClickListener(new RscSourceClickListener(this));
	}

	/**
	 * Disables and dims the Sonos buffer control when sonos_audio_format is 0: a stored 0, or no
	 * value, gives alpha 0.2, any other index gives 1.0. The click listener is attached either
	 * way.
	 */
	public final void updateSonosBufferTime() {
		RelativeLayout bufferTimeLayout_Sonos = (RelativeLayout) Q.findViewById(R.id.buffer_time_layout_sonos);
		boolean sonosBufferTimeDisabled = WeltaLorApplication.preferences.getInt("sonos_audio_format", 0) == 0;
		bufferTimeLayout_Sonos.setEnabled(!sonosBufferTimeDisabled);
        bufferTimeLayout_Sonos.setAlpha(sonosBufferTimeDisabled ? 0.2f : 1.0f);
		setupBufferTimeControl((RelativeLayout) Q.findViewById(R.id.buffer_time_layout_sonos), (TextView) Q.findViewById(R.id.buffer_time_sonos), "buffer_time_sonos");
	}

	/**
	 * Rebinds the enableMediaServer checkbox and then re-enables it, so a view disabled by an
	 * earlier native selection recovers.
	 */
	public final void updateMediaServerOption() {
		setupCheckbox("enableMediaServer", false, R.id.enable_mediaserver, new CheckableClickListener(this));

		CheckedTextView checkedTextView = (CheckedTextView) Q.findViewById(R.id.enable_mediaserver);
		checkedTextView.setEnabled(true);

		// native source selected -> disable option
		if (AppSettings.getRecordingSource() == 3) {
			checkedTextView.setEnabled(false);
			checkedTextView.setOnClickListener(null);
		}
	}

	/**
	 * apply updates the in-memory value at once, so the rebind at the end already reads the new
	 * flag; the broadcast restarts discovery only for sinks with the Dlna prefix.
	 */
	public final void setMediaServerEnabled(boolean enabled) {
		SharedPreferences.Editor editor = WeltaLorApplication.preferences.edit();
		editor.putBoolean("enableMediaServer", enabled);
		editor.apply();

		// restart discovery of the Dlna sinks
		Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_RESTART_DISCOVERY");
		intent.putExtra("BROADCAST_ACTION_EXTRA_SINK_PREFIX", "Dlna");
		WeltaLorApplication.getAppContext().sendBroadcast(intent);

		updateMediaServerOption();
	}

	public final void setupDefaultTrackName() {
		Context context = WeltaLorApplication.getAppContext();
		// Falls back to the app_name string; the click listener gets the same name that is
		// displayed.
		String defaultTrackName = WeltaLorApplication.preferences.getString("defaultTrackName", context.getString(R.string.app_name));
		((TextView) Q.findViewById(R.id.defaultTrackName)).setText(defaultTrackName);

		Q.findViewById(R.id.defaultTrackName_layout).setOnClickListener(new TrackNameClickListener(this, defaultTrackName));
	}

	/**
	 * The value argument is only a default, and a stored preference under name takes precedence.
	 * Each call builds a new toggle listener bound to the key and the optional callback.
	 */
	public final void setupCheckbox(String name, boolean value, int viewId, View.OnClickListener callback) {
		// load saved value
		value = WeltaLorApplication.preferences.getBoolean(name, value);
		PreferenceToggleListener listener = new PreferenceToggleListener(name, callback);

		CheckedTextView checkedTextView = (CheckedTextView) Q.findViewById(viewId);
		checkedTextView.setChecked(value);
		checkedTextView.setOnClickListener(new CheckableToggleClickListener(checkedTextView, listener));
	}

	public final void setupSpinner(int id, int array, final String key, int defaultValue) {
		setupSpinnerWithAction(id, array, key, defaultValue, NullCallable.INSTANCE);
	}

    /**
     * Stores the selected position as an int, not the item text, so reordering the array resource
     * changes what saved values mean.
     */
    public final void setupSpinnerWithAction(int id, int array, final String key, int defaultValue, final Callable<Void> callback) {
        Spinner spinner = (Spinner) Q.findViewById(id);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(g(), array, R.layout.layout_spinner);
        adapter.setDropDownViewResource(R.layout.spinner_multiline_dropdown_item);
        spinner.setAdapter(adapter);

        int selection = WeltaLorApplication.preferences.getInt(key, defaultValue);
        spinner.setSelection(selection);

        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but needs a counter it can change.
        final int[] initCounter = { 0 };

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                // The first onItemSelected is treated as the one caused by binding and is skipped,
                // so binding neither rewrites the preference nor runs the callback; calls 1, 2, 3
                // save only on calls 2 and 3.
                initCounter[0]++;
                // avoid to reload when initializing ui
                if (initCounter[0] > 1) {
                    SharedPreferences.Editor editor = WeltaLorApplication.preferences.edit();
                    editor.putInt(key, index);
                    editor.apply();

                    // The preference is already saved when the callback runs, and any exception it
                    // throws is swallowed.
                    try {
                        callback.call();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { /* nothing */ }
        });
    }

	/**
	 * Always shows exactly two fraction digits, with the separator from the default locale: a
	 * stored 1.5 reads 1.50s, and a missing key reads 2.00s.
	 */
	public final void setupBufferTimeControl(RelativeLayout bufferTimeLayout, final TextView textView, String key) {

		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumFractionDigits(2);
		numberFormat.setMaximumFractionDigits(2);

		SharedPreferences sharedPreferences = WeltaLorApplication.preferences;
		textView.setText(numberFormat.format(sharedPreferences.getFloat(key, 2f)) + "s");

		bufferTimeLayout.setOnClickListener(new BufferTimeClickListener(this, numberFormat, key, textView));
	}

	@Override
	public void O(Bundle savedInstanceState) {
		super.O(savedInstanceState);

		E0(true);
	}

	/**
	 * One slot per accordion preference name; the size comes from the static count when the
	 * fragment is constructed.
	 */
	public View[] accordionViews = new View[accordionPreferenceCount];

    public class CollapsedAccordionPolicy implements j.a.a.c_2 {

		@Override
		public int a(int index) {
			return -1;
		}

		@Override
		public int b() {
			return -1;
		}
	}

	/**
	 * Runs RootServiceManager.ensureInstalled(false) on a worker thread while the progress dialog
	 * is up, then sets the recording source and, on failure, builds a dialog that explains why.
	 */
	public class RootCheckTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Written in doInBackground on the worker thread and read in onPostExecute on the main
		 * thread.
		 */
		public volatile boolean rootDenied = false;

		@Override
		public void onPreExecute() {
			progressDialog.show();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			rootDenied = false;
			boolean available = false;
			try {
				available = RootServiceManager.ensureInstalled(false);
			} catch (d.j.a.c.a_2 e) {
				rootDenied = true;
			} catch (Exception e) {
				// ignore
			}

			return available;
		}

		@Override
		public void onPostExecute(final Boolean available) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A successful install and a pending reboot reported by checkRebootRequired both
			// select source 2.
			if (available || RootServiceManager.checkRebootRequired()) {
				AppSettings.setRecordingSource(2);

				updateMediaServerOption();
			} else {
				// fall back to mic unless the native source is selected
				if (AppSettings.getRecordingSource() == 3) {
					AppSettings.setRecordingSource(3);
				} else {
					AppSettings.setRecordingSource(1);
				}


				d.a.a.g_2.a_2 materialDialogBuilder;
				// An enabled service that is not running gets the permission-missing strings with
				// OpenSettingsClickListener and StopServiceClickListener attached; every other
				// failure starts from the not-supported strings.
				if (RootServiceManager.isServiceEnabled() && !RootServiceManager.isServiceRunning()) {
					d.a.a.g_2.a_2 permissionDialogBuilder = new d.a.a.g_2.a_2(g());
					permissionDialogBuilder.B = true;
					permissionDialogBuilder.C = true;
					permissionDialogBuilder.l(R.string.dialog_recording_permission_missing_title);
					permissionDialogBuilder.a(R.string.dialog_recording_permission_missing_message);
					permissionDialogBuilder.i(R.string.dialog_open_permissions);
					materialDialogBuilder = permissionDialogBuilder.h(R.string.dialog_trigger_permissions_notification);
					materialDialogBuilder.v = OpenSettingsClickListener.INSTANCE;
					materialDialogBuilder.x = StopServiceClickListener.INSTANCE;
				} else {
					// The not-supported strings are the fallback; the branches below apply the
					// magisk, no-root-available or no-root-granted strings instead, checked in
					// that order, and only the first that matches is applied.
					d.a.a.g_2.a_2 notSupportedDialogBuilder = new d.a.a.g_2.a_2(SettingsFragment.this.g());
					notSupportedDialogBuilder.B = false;
					notSupportedDialogBuilder.C = false;
					notSupportedDialogBuilder.l(R.string.dialog_not_supported_title);
					notSupportedDialogBuilder.a(R.string.dialog_not_supported_message);
					materialDialogBuilder = notSupportedDialogBuilder.h(R.string.dialog_close);

					PackageManager packageManager = WeltaLorApplication.getAppContext().getPackageManager();
					if (packageManager.getLaunchIntentForPackage("com.topjohnwu.magisk") != null) {
						// magisk installed
						materialDialogBuilder.l(R.string.dialog_magisk_title);
						materialDialogBuilder.a(R.string.dialog_magisk_message);
						materialDialogBuilder.i(R.string.dialog_open_magisk);
						materialDialogBuilder.v = new MagiskLaunchDialogListener(this);
					} else if (!a_2.f()) {
						materialDialogBuilder.l(R.string.dialog_no_root_available_title);
						materialDialogBuilder.a(R.string.dialog_no_root_available_message);
					} else if (rootDenied) {
						materialDialogBuilder.l(R.string.dialog_no_root_granted_title);
						materialDialogBuilder.a(R.string.dialog_no_root_granted_message);
					}
				}

				// Both branches have assigned materialDialogBuilder before this call.
				materialDialogBuilder.k();
			}

			// refresh UI
			setupAudioSourceRadios();
		}
	}
}
