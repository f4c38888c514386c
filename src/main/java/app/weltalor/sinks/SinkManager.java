/*
 * Tracks every known output device in a static map from device class to one SinkBase manager,
 * whose listeners list holds that type's devices. Devices enter through addOrUpdateSink and leave
 * through removeSink, which only marks busy devices for later removal. Connecting and
 * disconnecting run on new threads. updateSinkState then sets the audio proxy's transfer formats
 * and starts or stops a scheduled idle checker. Audio packets go to every manager and refresh the
 * timestamp that autoDisconnectIfIdle compares against, while track metadata lives in shared
 * static fields set by setMetadata.
 */
package app.weltalor.sinks;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sinks.samsung.SamsungSink;
import app.weltalor.WeltaLorApplication;
import app.weltalor.StreamControlBroadcastReceiver;
import app.weltalor.plugins.tasker.EventActivity;
import app.weltalor.proxy.AudioProxy;
import app.weltalor.services.NotificationService;
import app.weltalor.storage.AppSettings;
import app.weltalor.sink.base.ManagerBoolTask;
import app.weltalor.sink.base.ManagerDispatchTask;
import app.weltalor.sink.file.FileStorageSink;
import app.weltalor.sink.firetv.FireTvSink;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AirPlaySink;
import unnamed.AriaCastSink;
import unnamed.BackgroundTask;
import unnamed.BroadcastHelper;
import unnamed.ChromecastSession;
import unnamed.ConnectPredicate;
import unnamed.DlnaSinkDevice;
import unnamed.HeosStreamItem;
import unnamed.HttpSink;
import unnamed.SetPredicate;
import unnamed.SinkBase;
import unnamed.SinkDevice;
import unnamed.ConnectionState;
import unnamed.SonosSink;

public abstract class SinkManager {
	/**
	 * Tasker/Locale plugin request-query broadcast, naming EventActivity as the target. It is sent
	 * at the end of every updateSinkState.
	 */
	public static final Intent queryIntent = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY").putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", EventActivity.class.getName());
	/**
	 * Keyed by the device's own class and valued by the manager built from getSinkClass(). An
	 * entry exists only while its manager's listeners list is non-empty, since removeSink drops it
	 * once the list empties.
	 */
	public static final ConcurrentHashMap<Class<?>, SinkBase> sinks = new ConcurrentHashMap<>();
	public static final SharedPreferences knownDevicesPrefs;
	public static final SharedPreferences virtualDevicesPrefs;
	public static final SharedPreferences blacklistPrefs;
	public static String artistName, albumTitle, trackTitle;
	public static byte[] artworkBytes = null;
	/**
	 * System.nanoTime() stamp, refreshed by each sendAudioPacket and when the idle scheduler
	 * starts. It is only meaningful as a difference against a later nanoTime().
	 */
	private static long LAST_AUDIO_DATA_TIMESTAMP = 0;
	/**
	 * Task that updateSinkState schedules on autoDisconnector, first after two minutes and then
	 * one minute after each run ends.
	 */
	public static final BackgroundTask autoDisconnectTask = new BackgroundTask(4);
	/**
	 * Non-null only while the idle scheduler runs; updateSinkState creates it and sets it back to
	 * null after shutting it down.
	 */
	public static volatile ScheduledExecutorService autoDisconnector = null;

	static {
		// Fills the metadata fields with the default values, because all three arguments are null.
		setMetadata(null, null, null);

		knownDevicesPrefs = WeltaLorApplication.getAppContext().getSharedPreferences("SinkManagerKnownDevices", Context.MODE_PRIVATE);
		virtualDevicesPrefs = WeltaLorApplication.getAppContext().getSharedPreferences("SinkManagerVirtualDevices", Context.MODE_PRIVATE);
		blacklistPrefs = WeltaLorApplication.getAppContext().getSharedPreferences("SinkManagerBlacklistedDevices", Context.MODE_PRIVATE);

		for (Class<?> clazz : sinks.keySet()) {
			refreshSinksOfType(clazz);
		}
		// Registers the AirPlay devices saved in the virtual-devices preferences.
		for (SinkDevice sink : loadSavedSinks()) {
			addOrUpdateSink(sink);
		}
	}

	public static void autoDisconnectIfIdle() {
		// Lowers the priority of the calling thread, not of a new one.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		final boolean sinkConnected = hasSinkInState(ConnectionState.CONNECTED);

		if (sinkConnected) {
			// maps the auto-disconnect option to minutes of inactivity, 0 keeps the connection
			int disconnectTimeoutMinutes;
			switch (WeltaLorApplication.preferences.getInt("auto_disconnect_option", 0)) {
				case 0:
					disconnectTimeoutMinutes = 0;
					break;
				case 1:
					disconnectTimeoutMinutes = 2;
					break;
				case 2:
					disconnectTimeoutMinutes = 5;
					break;
				case 3:
					disconnectTimeoutMinutes = 10;
					break;
				case 4:
					disconnectTimeoutMinutes = 30;
					break;
				case 5:
					disconnectTimeoutMinutes = 60;
					break;
				case 6:
					disconnectTimeoutMinutes = 120;
					break;
				default:
					disconnectTimeoutMinutes = 0;
			}
			if (disconnectTimeoutMinutes > 0) {
				// Integer division floors, so 4 minutes 59 seconds counts as 4. Example: with
				// option 2 (5 minutes) and 420e9 ns since the last packet, 420e9 / 60e9 = 7, and 7
				// >= 5 triggers the disconnect. The L suffix makes the final multiplication long.
				final int minutesSinceLastAudioInput = (int) ((System.nanoTime() - LAST_AUDIO_DATA_TIMESTAMP) / (60 * 1000 * 1000 * 1000L));

				if (minutesSinceLastAudioInput >= disconnectTimeoutMinutes) {
					CommonUtils.log(Log.INFO, "Automatically closing connections due to inactivity of " + minutesSinceLastAudioInput + " minutes!", null);

					final NotificationManager nm = (NotificationManager) WeltaLorApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
					// The disconnect is requested by broadcast. Notification 40000 is the one that
					// updateSinkState cancels once a sink is connected again.
					WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT"));

					nm.notify(40000, NotificationService.createNotificationFromResource(R.string.notification_auto_disconnect_title, R.string.notification_auto_disconnect_text,
							R.drawable.ic_cast_white_24px, SinkDevice.getStateDrawable(StreamControlBroadcastReceiver.getQuickConnectSinks().get(0).getClass(), ConnectionState.DISCONNECTING, false), true,
							!hasSinkInState(ConnectionState.CONNECTED) && !hasSinkInState(ConnectionState.CONNECTING)));
				}
			}
		}
	}

	public static SinkDevice addOrUpdateSink(@NonNull SinkDevice sink) {
		// A blacklisted device is returned unchanged and never registered, so callers get an
		// object the registry does not hold.
		if (blacklistPrefs.contains(sink.getPrefKey())) {
			CommonUtils.log(Log.DEBUG, "Do not add sink as it's on the blacklist: " + sink + "|" + sink.getClass(), null);
			return sink;
		}
		boolean alreadyKnown = false;

		try {
			SinkBase manager;
			// Holding the sinks lock across lookup, creation and the list update keeps a
			// concurrent removeSink from dropping a freshly created manager before the device is
			// added. Locks are taken as sinks, then listeners.
			synchronized (sinks) {
				manager = sinks.get(sink.getClass());
				if (manager == null) {
					// create the manager for this sink type on first use
					sinks.putIfAbsent(sink.getClass(), (SinkBase) sink.getSinkClass().newInstance());
					manager = sinks.get(sink.getClass());
				} else {
					synchronized (manager.listeners) {
						alreadyKnown = manager.listeners.contains(sink);
					}
				}
				synchronized (manager.listeners) {
					if (!manager.listeners.contains(sink)) {
						manager.listeners.add(sink);
					}
					// Returns the registered instance equal to the argument, not the argument
					// itself. Later flag changes then reach the shared object that state updates
					// use.
					sink = manager.listeners.get(manager.listeners.indexOf(sink));
				}
			}
		} catch (Exception e) {
			CommonUtils.log(Log.ERROR, "Failed to create instance of " + sink.getSinkClass() + "!", e);
			return null;
		}
		// Clears a pending deferred removal, so re-adding a device that removeSink had only marked
		// keeps it registered.
		sink.removeOnDisconnect = false;

		if (!alreadyKnown) {
			final Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
			BroadcastHelper.send(intent, intent);
			// Auto-reconnect of a reappearing device happens only when it was not registered
			// before, is disconnected, extended auto-connect is on, another sink is already
			// connected, and it is in the quick-connect list.
			if (sink.state == ConnectionState.DISCONNECTED && WeltaLorApplication.preferences.getBoolean("extendedAutoConnect", false) && SinkManager.hasSinkInState(ConnectionState.CONNECTED) && StreamControlBroadcastReceiver.getQuickConnectSinks().contains(sink)) {
				final Intent reconnectIntent = new Intent("app.weltalor.BROADCAST_ACTION_RECONNECT");
				reconnectIntent.putExtra("BROADCAST_ACTION_EXTRA_SINK", sink.getPrefKey());
				reconnectIntent.putExtra("BROADCAST_ACTION_EXTRA_ALLOW_MICROPHONE", true);
				WeltaLorApplication.getAppContext().sendBroadcast(reconnectIntent);
			}
		}
		return sink;
	}

	public static void refreshSinksOfType(Class<?> sinkClass) {
		SinkBase sinkBase;
		if ((sinkBase = sinks.get(sinkClass)) != null) {
			// Each device of this type goes through removeSink, which leaves busy devices in place
			// and marks them instead.
			for (SinkDevice oldSink : sinkBase.listeners) {
				removeSink(oldSink);
			}
		}
		// Reloads every saved device, not only those of sinkClass. Devices still registered come
		// back as their existing instances.
		for (SinkDevice sink : loadSavedSinks()) {
			addOrUpdateSink(sink);
		}
	}

	public static void connectSink(@NonNull SinkDevice sink) {
		// Skips devices already connected or connecting. Otherwise the connect work runs on a new
		// thread, so this returns at once.
		if (sink.state != ConnectionState.CONNECTED && sink.state != ConnectionState.CONNECTING) {
			new Thread(new ManagerDispatchTask(sink)).start();
		}
	}

	public static void disconnectSink(@NonNull SinkDevice sink, boolean stopReconnect) {
		// Swaps in the registered instance so the flags and state checked below are the shared
		// ones.
		SinkDevice previousRef = findManagedSink(sink);
		if (previousRef != null) {
			sink = previousRef;
		}
		// During an AirPlay probe, a plain disconnect is only recorded in cleanupNeeded and left
		// to the probing operation. A stopReconnect request goes through.
		if (!stopReconnect && sink instanceof AirPlaySink && ((AirPlaySink) sink).probing) {
			((AirPlaySink) sink).cleanupNeeded = true;
			CommonUtils.log(Log.DEBUG, "Deferring AirPlay error cleanup to the active transport fallback operation for sink " + sink, null);
			return;
		}
		if (stopReconnect && sink.reconnectScheduled) {
			CommonUtils.log(Log.DEBUG, "Stop reconnecting of sink " + sink, null);
			sink.stopReconnect();

			// A device in ERROR whose reconnect was cancelled re-broadcasts its state so listeners
			// see that it stays in error.
			if (sink.state == ConnectionState.ERROR) {
				sink.stateChanged = true;
				sink.broadcastStateChange();
			}
		}
		// Only connected or connecting devices need the disconnect task; otherwise, apart from the
		// reconnect handling above, nothing happens.
		if (sink.state == ConnectionState.CONNECTED || sink.state == ConnectionState.CONNECTING) {
			new Thread(new ManagerBoolTask(sink, stopReconnect)).start();
		}
	}

	@Nullable
	public static SinkDevice findManagedSink(@Nullable SinkDevice sink) {
		ArrayList<SinkDevice> allSinks;
		// Matches by equals within a sorted copy of that type's list. Returns null for null input
		// or an unregistered device.
		if (sink != null && (allSinks = getSinksOfType(sink.getClass())).contains(sink)) {
			return allSinks.get(allSinks.indexOf(sink));
		}
		return null;
	}

	@SuppressWarnings("WeakerAccess")
	public static SinkDevice findSinkById(@Nullable String uniqueReference) {
		if (uniqueReference != null) {
			// Compares against the id field of each device, in sorted order, and returns the first
			// match.
			for (SinkDevice sink : getAllSinks()) {
				if (uniqueReference.equals(sink.id)) {
					return sink;
				}
			}
		}
		return null;
	}

	public static ArrayList<SinkDevice> loadSavedSinks() {
		final ArrayList<SinkDevice> result = new ArrayList<>();

		final Map<String, ?> sinks = virtualDevicesPrefs.getAll();
		for (Map.Entry<String, ?> sinkEntry : sinks.entrySet()) {
			SinkDevice sink = null;
			final String sinkId = sinkEntry.getKey();
			// Only keys starting with "AirPlay" produce a device; any other key is skipped
			// silently.
			if (sinkId.startsWith("AirPlay")) {
				// Only the first "AirPlay" is removed, so "AirPlayAirPlayX" gives "AirPlayX".
				final AirPlaySink airPlaySink = new AirPlaySink(sinkId.replaceFirst("AirPlay", ""));
				String serializedSink;
				if ((serializedSink = virtualDevicesPrefs.getString(sinkId, null)) == null) {
					CommonUtils.log(Log.ERROR, "Sink settings have been null, this must not happen!", null);
					continue;
				}
				// Fields are separated by "~": alias, priority, label, mute, artwork, icon, then
				// optional encryption and onlyRaop. Six fields leave the last two unchanged. Example:
				// "Kitchen~5~Speaker~true~false~true" gives priority 5. A non-numeric priority
				// throws NumberFormatException.
				String[] sinkSettings = serializedSink.split("~");
				// An entry with fewer than six fields throws ArrayIndexOutOfBoundsException, which
				// this method does not catch.
				airPlaySink.defaultAlias = sinkSettings[0];
				airPlaySink.priority = Integer.parseInt(sinkSettings[1]);
				airPlaySink.host = sinkSettings[2];
				airPlaySink.muteSupported = Boolean.valueOf(sinkSettings[3]);
				airPlaySink.artworkSupported = Boolean.valueOf(sinkSettings[4]);
				airPlaySink.iconSet = Boolean.valueOf(sinkSettings[5]);
				if (sinkSettings.length > 6) {
					airPlaySink.legacyReady = Boolean.valueOf(sinkSettings[6]);
				}
				if (sinkSettings.length > 7) {
					airPlaySink.onlyRaop = Boolean.valueOf(sinkSettings[7]);
				}
				sink = airPlaySink;
				sink.volumeSynced = true;
			}
			if (sink != null) {
				result.add(sink);
			}
		}
		// Sorted by SinkDevice's natural ordering.
		Collections.sort(result);

		return result;
	}

	public static boolean hasSinkInState(@NonNull ConnectionState state) {
		// Tests registered managers, not single devices. With no managers registered, anyMatch on
		// the empty stream returns false.
		return sinks.values().stream().anyMatch(new SetPredicate(0, state));
	}

	@Nullable
	public static SinkDevice deserializeSink(@NonNull String serializedSinkId) {
		SinkDevice sink;
		// The prefix picks the device type and the rest becomes its identifier. Example:
		// "Sonos1234" gives new SonosSink("1234"). FileStorage and Http ignore the remainder.
		if (serializedSinkId.startsWith("AirPlay")) {
			sink = new AirPlaySink(serializedSinkId.replaceFirst("AirPlay", ""));
		} else if (serializedSinkId.startsWith("AriaCast")) {
			sink = new AriaCastSink(serializedSinkId.replaceFirst("AriaCast", ""));
		} else if (serializedSinkId.startsWith("Dlna")) {
			sink = new DlnaSinkDevice(serializedSinkId.replaceFirst("Dlna", ""));
		} else if (serializedSinkId.startsWith("Chromecast")) {
			sink = new ChromecastSession(serializedSinkId.replaceFirst("Chromecast", ""));
		} else if (serializedSinkId.startsWith("Sonos")) {
			sink = new SonosSink(serializedSinkId.replaceFirst("Sonos", ""));
		} else if (serializedSinkId.startsWith("FireTv")) {
			sink = new FireTvSink(serializedSinkId.replaceFirst("FireTv", ""));
		} else if (serializedSinkId.startsWith("Heos")) {
			sink = new HeosStreamItem(serializedSinkId.replaceFirst("Heos", ""));
		} else if (serializedSinkId.startsWith("Samsung")) {
			sink = new SamsungSink(serializedSinkId.replaceFirst("Samsung", ""));
		} else if (serializedSinkId.startsWith("FileStorage")) {
			sink = new FileStorageSink();
		} else if (serializedSinkId.startsWith("Http")) {
			sink = new HttpSink();
		} else {
			CommonUtils.log(Log.ERROR, "Cannot deserialize sink with serializedSinkId " + serializedSinkId, null);
			sink = null;
		}
		if (sink != null) {
			// The alias is looked up under the full serialized id, prefix included, and falls back
			// to "???".
			sink.defaultAlias = knownDevicesPrefs.getString(serializedSinkId, "???");
		}
		return sink;
	}

	@NonNull
	public static ArrayList<SinkDevice> getAllSinks() {
		// Builds a new sorted list from each type's copy, so changing it does not change the
		// registry.
		final ArrayList<SinkDevice> result = new ArrayList<>();

		for (Class<?> sinkClazz : sinks.keySet()) {
			result.addAll(getSinksOfType(sinkClazz));
		}
		Collections.sort(result);
		return result;
	}

	@SuppressWarnings("WeakerAccess")
	@NonNull
	public static ArrayList<SinkDevice> getSinksOfType(Class<?> sinkClazz) {
		final ArrayList<SinkDevice> result = new ArrayList<>();

		final SinkBase sinkBase;
		// An unregistered class gives an empty list rather than null.
		if ((sinkBase = sinks.get(sinkClazz)) != null) {
			result.addAll(sinkBase.getListeners());
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * Synchronized on the class, so state updates run one at a time and creating or shutting down
	 * the scheduler cannot interleave.
	 */
	public static synchronized void updateSinkState(@NonNull SinkDevice sink) {
		final SinkBase manager = sinks.get(sink.getClass());
		if (manager == null) {
			CommonUtils.log(Log.ERROR, "No manager for type " + sink.getPrefix() + " available!", null);
		} else {
			// Calls stop on the manager for the device's type.
			manager.stop();
		}
		if (hasSinkInState(ConnectionState.CONNECTED)) {
			((NotificationManager) WeltaLorApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(40000);
			// Each proxy transfer is switched on or off by whether any manager matches the
			// predicate with the given code.
			AudioProxy.transferAlac(sinks.values().stream().anyMatch(new ConnectPredicate(6)));
			AudioProxy.transferMp3(sinks.values().stream().anyMatch(new ConnectPredicate(3)));
			AudioProxy.transferRaw(sinks.values().stream().anyMatch(new ConnectPredicate(2)));

			// Only one executor exists at a time. The null check stops repeated state updates from
			// stacking schedules, and recording source 1 never schedules one.
			if (AppSettings.getRecordingSource() != 1 && autoDisconnector == null) {
				// Restarting the idle clock here keeps the first check from counting time from
				// before this connection.
				LAST_AUDIO_DATA_TIMESTAMP = System.nanoTime();
				autoDisconnector = Executors.newSingleThreadScheduledExecutor();
				autoDisconnector.scheduleWithFixedDelay(autoDisconnectTask, 2, 1, TimeUnit.MINUTES);
			}
		} else if (autoDisconnector != null) {
			CommonUtils.log(Log.DEBUG, "Stopping auto-disconnector..", null);
			// shutdownNow interrupts a running check, and the wait is capped at one second. The
			// field is cleared afterwards even if the task has not finished, so the next connect
			// creates a new executor.
			autoDisconnector.shutdownNow();
			try {
				autoDisconnector.awaitTermination(1, TimeUnit.SECONDS);
			} catch (InterruptedException ignore) {
			}
			autoDisconnector = null;
			CommonUtils.log(Log.DEBUG, "Stopped auto-disconnector!", null);
		}
		WeltaLorApplication.getAppContext().sendBroadcast(queryIntent);
	}

	public static void removeSink(@NonNull SinkDevice inputSink) {
		SinkDevice previousRef = findManagedSink(inputSink);
		final SinkDevice sink;
		if (previousRef != null) {
			sink = previousRef;
		} else {
			sink = inputSink;
		}
		CommonUtils.log(Log.DEBUG, "Removing sink " + sink, null);
		final ConnectionState oldState = sink.state;
		// Removal is deferred while the device is reconnecting, connected, connecting,
		// disconnecting, or in an ERROR state not yet flagged as changed. Only removeOnDisconnect
		// is set then, and addOrUpdateSink clears it again.
		if (sink.reconnectScheduled || oldState == ConnectionState.CONNECTED || oldState == ConnectionState.CONNECTING || oldState == ConnectionState.DISCONNECTING || (oldState == ConnectionState.ERROR && !sink.stateChanged)) {
			CommonUtils.log(Log.DEBUG, "Delaying removal of sink " + sink, null);
			sink.removeOnDisconnect = true;
			return;
		} else {
			if (sink.reconnectScheduled) {
				CommonUtils.log(Log.DEBUG, "Stop reconnecting of sink " + sink, null);
				sink.stopReconnect();
			}
		}
		final SinkBase sinkBase;
		if ((sinkBase = sinks.get(sink.getClass())) != null) {
			synchronized (sinkBase.listeners) {
				// Removal uses equals, so any equal instance removes the registered one.
				sinkBase.listeners.remove(sink);
			}
			synchronized (sinks) {
				if (sinkBase.getListeners().isEmpty()) {
					CommonUtils.log(Log.DEBUG, "Finally removing sink " + sink, null);
					// Two-argument remove drops the entry only if it still maps to this manager.
					sinks.remove(sink.getClass(), sinkBase);
				}
			}
		}
		final Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
		// The update broadcast is sent even when the device was never registered.
		BroadcastHelper.send(intent, intent);
	}

	public static void setMetadata(String newArtistName, String newAlbumTitle, String newTrackTitle) {
		Context context = WeltaLorApplication.getAppContext();
		// Defaults apply only when all three values are null. A partial update fills each missing
		// field with the matching "unknown" string instead.
		boolean useDefaultMetadata = newArtistName == null && newAlbumTitle == null && newTrackTitle == null;
		if (useDefaultMetadata) {
			artistName = WeltaLorApplication.preferences.getString("defaultTrackName", context.getString(R.string.app_name));
			albumTitle = CommonUtils.getDeviceName();
			trackTitle = context.getString(R.string.default_streaming_title);
		} else {
			artistName = newArtistName == null ? context.getString(R.string.meta_artist_unknown) : newArtistName;
			albumTitle = newAlbumTitle == null ? context.getString(R.string.meta_album_unknown) : newAlbumTitle;
			trackTitle = newTrackTitle == null ? context.getString(R.string.meta_track_unknown) : newTrackTitle;
		}
		// Starts a new thread on every call, including the one from the static initializer.
		new Thread(new BackgroundTask(6)).start();
	}

	public static void sendAudioPacket(byte[] data, int length, int type) {
		// The timestamp is set before sending, so even failed sends count as audio activity for
		// the idle check.
		LAST_AUDIO_DATA_TIMESTAMP = System.nanoTime();
		for (final SinkBase sink : sinks.values()) {
			try {
				// Each manager's exception is logged and the loop goes on, so one failing manager
				// does not stop delivery to the others.
				sink.sendAudio(data, length, type);
			} catch (final Exception e) {
				CommonUtils.log(Log.ERROR, "Exception while sending audio-packet!", e);
			}
		}
	}
}
