/*
 * Keeps each device's connection state and runtime flags in fields, while its alias, password,
 * volume, mute flag, delay and last-usage time live in the app's shared preferences under keys
 * built from a fixed prefix plus the device id. setState is the hub: it filters repeated or
 * contradictory ERROR transitions and schedules up to 19 consecutive delayed reconnects on a
 * per-device Timer. It then broadcasts, refreshes the error notification and informs SinkManager,
 * and on CONNECTED it pushes volume, metadata and artwork to the device. Subclasses supply the
 * transport through the abstract send methods and capability checks. Devices are equal by id and
 * sort by most recent use first.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.appcompat.content.res.AppCompatResources;

import app.sinks.server.ServerSink;
import app.weltalor.sink.base.VolumeRestoreTask;
import app.weltalor.WeltaLorApplication;
import app.weltalor.services.NotificationService;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

/**
 * This abstract class provides a common basis
 * for all types of sink devices.
 */
public abstract class SinkDevice implements Comparable {
	/**
	 * Maps each ConnectionState to the theme style used to draw the sink icon; getStateDrawable
	 * unboxes the looked-up value, so every state passed to it needs an entry here.
	 */
	public static final HashMap STATE_STYLES;

	static {
		HashMap styles = new HashMap();
		styles.put(ConnectionState.DISCONNECTED, R.style.sink_state_DISCONNECTED);
		styles.put(ConnectionState.CONNECTING, R.style.sink_state_CONNECTING);
		styles.put(ConnectionState.CONNECTED, R.style.sink_state_CONNECTED);
		styles.put(ConnectionState.ERROR, R.style.sink_state_ERROR);
		styles.put(ConnectionState.DISCONNECTING, R.style.sink_state_DISCONNECTING);
		STATE_STYLES = styles;
	}

	/**
	 * getAlias falls back to this when no alias is stored for the id, so toString shows it too.
	 */
	public String defaultAlias;
	public String host;

	/**
	 * Indicates that this device should be removed
	 * after it has disconnected.
	 */
	public boolean removeOnDisconnect;
	/**
	 * setState and stopReconnect cancel and replace this Timer, which discards every reconnect or
	 * volume task queued under an earlier state.
	 */
	public Timer reconnectTimer;
	/**
	 * Set when a delayed reconnect is scheduled; cleared by stopReconnect, or by setState when no
	 * reconnect is scheduled and the new state is not CONNECTING.
	 */
	public volatile boolean reconnectScheduled;
	public final String id;
	/**
	 * Counts consecutive scheduled reconnects; it is reset on CONNECTED, in stopReconnect and when
	 * the limit is reached.
	 */
	public final AtomicInteger reconnectAttempts;
	/**
	 * True while the next ERROR still needs handling: setState clears it on an ERROR and re-arms
	 * it on any other requested state, so duplicate ERROR reports are dropped.
	 */
	public final AtomicBoolean errorPending;
	public volatile Exception error;
	public volatile ConnectionState state;
	/**
	 * If this is set when an ERROR arrives, that error neither schedules a reconnect nor counts
	 * toward the limit; setState clears it for every state except CONNECTING.
	 */
	public volatile boolean fallbackMode;
	public volatile boolean stateChanged;
	public int priority;
	public boolean pairingRequired;
	public boolean passwordRejected;
	public boolean muteSupported;
	public boolean volumeSynced;
	public boolean artworkSupported;
	public boolean iconSet;

	/**
	 * Initializes non-persistent properties and stores
	 * the current time as last usage if none is stored yet.
	 *
	 * @param id The identifier of the device.
	 */
	public SinkDevice(String id) {
		super();
		this.reconnectAttempts = new AtomicInteger(0);
		// Starts armed, so the first ERROR a new device reports is processed.
		this.errorPending = new AtomicBoolean(true);
		this.state = ConnectionState.DISCONNECTED;
		this.stateChanged = true;
		this.passwordRejected = false;
		this.muteSupported = false;
		this.pairingRequired = false;
		this.removeOnDisconnect = false;
		this.volumeSynced = false;
		this.artworkSupported = false;
		this.iconSet = false;
		this.reconnectTimer = null;
		this.reconnectScheduled = false;
		this.fallbackMode = false;
		this.id = id;
		// Runs after id is assigned because the key includes it; getLastUsage returns 0 only when
		// nothing is stored, so just a device never seen before gets its creation time.
		if (this.getLastUsage() == 0L) {
			long now = System.currentTimeMillis();
			WeltaLorApplication.preferences.edit().putLong("lastUsage" + this.id, now).apply();
		}
	}

	/**
	 * Resolves the drawable named ic_sink_ plus the lowercased static SINK_PREFIX of the given
	 * class, themed with the style for the state and optionally with the white icon colour.
	 */
	public static Drawable getStateDrawable(Class sinkClass, ConnectionState state, boolean white) {
		Resources resources = WeltaLorApplication.getAppContext().getResources();
		String prefix = null;
		try {
			// Read by reflection; if the field is missing or not a String, the error is logged,
			// prefix stays null and the name becomes ic_sink_null.
			prefix = ((String) sinkClass.getField("SINK_PREFIX").get(null)).toLowerCase();
		} catch (Exception e) {
			CommonUtils.log(Log.ERROR, "Exception while getting sink's drawable!", e);
		}

		String drawableName = "ic_sink_" + prefix;
		ContextThemeWrapper wrapper = new ContextThemeWrapper(WeltaLorApplication.getAppContext(), ((Integer) STATE_STYLES.get(state)).intValue());
		if (white) {
			// applyStyle with force true lets the white colour override the values from the state
			// style.
			wrapper.getTheme().applyStyle(R.style.icon_base_color_WHITE, true);
		}

		// getIdentifier returns 0 when no drawable of that name exists in the package.
		return AppCompatResources.getDrawable(wrapper, resources.getIdentifier(drawableName, "drawable", WeltaLorApplication.getAppContext().getPackageName()));
	}

	/**
	 * Returns the first non-loopback IPv4 address over all interfaces, limited to interfaces whose
	 * display name starts with wlan when wlanOnly is set; it returns null when nothing matches or
	 * enumeration throws.
	 */
	public static String findLocalIpv4(boolean wlanOnly) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address
							&& (!wlanOnly || networkInterface.getDisplayName().startsWith("wlan"))) {
						return address.getHostAddress().toUpperCase();
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static String getLocalIpOrDefault() {
		String address = findLocalIpv4(true);
		if (address == null) {
			address = findLocalIpv4(false);
		}

		// Prefers a WLAN address, then any IPv4 address, and finally the fixed 10.0.0.2.
		return address == null ? "10.0.0.2" : address;
	}

	public void storePassword(String password) {
		// Clearing the rejection flag lets setState schedule reconnects again; the password is
		// then written synchronously with commit.
		this.passwordRejected = false;
		SharedPreferences.Editor editor = WeltaLorApplication.preferences.edit();
		editor.putString("devicePassword" + this.id, password);
		editor.commit();
	}

	public final void setState(ConnectionState newState) {
		ConnectionState oldState = this.state;
		boolean wasFallback;
		boolean repeatedError;
		// Every non-ERROR request re-arms errorPending; CONNECTING keeps fallbackMode, so an error
		// during that attempt still counts as a fallback error.
		if (newState != ConnectionState.ERROR) {
			if (newState != ConnectionState.CONNECTING) {
				this.fallbackMode = false;
			}
			this.errorPending.set(true);
			wasFallback = false;
			repeatedError = false;
		} else {
			// Captures the fallback flag and clears it, so only this one error is exempt from
			// reconnecting.
			wasFallback = this.fallbackMode;
			this.fallbackMode = false;
			// An ERROR state is processed only once until another state has been set.
			boolean pending = this.errorPending.getAndSet(false);
			// A repeated ERROR is handled again only if errorPending was re-armed in between; for
			// example ERROR, then a DISCONNECTED that is ignored below, then ERROR again gives
			// repeatedError true.
			repeatedError = oldState == ConnectionState.ERROR && pending;
			if (!pending) {
				CommonUtils.log(Log.INFO, String.format("ERROR state of sink %s has already been processed, doing nothing now", this), null);
				return;
			}
		}

		CommonUtils.log(Log.DEBUG, "Should change state of " + this + " from " + oldState + " to " + newState, null);
		// Equal states are skipped except for a repeated ERROR. Any request that gets here cancels
		// the queued timer tasks and starts a fresh Timer, even when the transition is rejected
		// just below.
		if (oldState != newState || repeatedError) {
			Timer timer = this.reconnectTimer;
			if (timer != null) {
				timer.cancel();
			}
			this.reconnectTimer = new Timer();
			if (newState == ConnectionState.CONNECTING || newState == ConnectionState.CONNECTED) {
				// setError(null) only clears the field and does not call back into setState.
				this.setError(null);
			}

			// ERROR and DISCONNECTING or DISCONNECTED never replace each other: an error after a
			// disconnect, or a disconnect during an error, leaves the state unchanged.
			if (oldState == ConnectionState.ERROR && (newState == ConnectionState.DISCONNECTING || newState == ConnectionState.DISCONNECTED)
					|| newState == ConnectionState.ERROR && (oldState == ConnectionState.DISCONNECTING || oldState == ConnectionState.DISCONNECTED)) {
				CommonUtils.log(Log.DEBUG, "Ignoring new state!", null);
				return;
			}

			this.state = newState;
			CommonUtils.log(Log.INFO, String.format("Changed state of %s from %s to %s", this, oldState, newState), null);
			// Reconnects only for non-server sinks whose error is not a rejected password or a
			// missing pairing.
			boolean shouldReconnect = !(this instanceof ServerSink) && newState == ConnectionState.ERROR && !this.passwordRejected && !this.isUnpaired();
			int attempt;
			// The counter rises only when a reconnect is wanted; attempts 1 to 19 each run 5 s
			// after their error, and the 20th consecutive error resets the counter to 0 without
			// scheduling.
			if (shouldReconnect && !wasFallback && (attempt = this.reconnectAttempts.incrementAndGet()) < 20) {
				CommonUtils.log(Log.INFO, String.format("Triggering delayed reconnect of sink %s (%d/%d)", this, Integer.valueOf(attempt), Integer.valueOf(20)), null);
				this.reconnectScheduled = true;
				try {
					ReconnectTask task = new ReconnectTask(this, 0);
					// Timer.schedule throws IllegalStateException once the Timer is cancelled; the
					// reconnect is then skipped.
					this.reconnectTimer.schedule(task, 5000L);
				} catch (IllegalStateException e) {
				}
			} else {
				if (wasFallback) {
					CommonUtils.log(Log.INFO, String.format("Suppressing delayed reconnect of sink %s for transient fallback error", this), null);
				}

				if (shouldReconnect && !wasFallback) {
					this.reconnectAttempts.set(0);
				}

				// The reconnect flag survives only a move to CONNECTING.
				if (newState != ConnectionState.CONNECTING) {
					this.reconnectScheduled = false;
				}

				if (this.removeOnDisconnect && newState == ConnectionState.DISCONNECTED) {
					CommonUtils.log(Log.INFO, "Sink " + this + " should be removed after disconnect, doing this now!", null);
					SinkManager.removeSink(this);
				}
			}

			// Listeners, the notification and SinkManager are told only after state is assigned,
			// so they all read the new value.
			this.stateChanged = false;
			this.broadcastStateChange();
			this.updateNotification();
			SinkManager.updateSinkState(this);
			if (newState == ConnectionState.CONNECTED) {
				this.reconnectAttempts.set(0);
				long now = System.currentTimeMillis();
				SharedPreferences.Editor editor = WeltaLorApplication.preferences.edit();
				editor.putLong("lastUsage" + this.id, now);
				editor.apply();
				// The exact class check keeps ServerSink out of the known-devices preferences,
				// which store the alias under the prefixed key.
				if (this.getClass() != ServerSink.class) {
					SinkManager.knownDevicesPrefs.edit().putString(this.getPrefKey(), this.getAlias()).apply();
				}

				// Re-sends the stored volume; setVolume transmits it only because state is already
				// CONNECTED at this point.
				this.setVolume(this.getVolume());

				try {
					VolumeRestoreTask task = new VolumeRestoreTask(this);
					// Runs on the Timer created above, so any further state change within that
					// second cancels it.
					this.reconnectTimer.schedule(task, 1000L);
				} catch (IllegalStateException e) {
				}

				try {
					this.sendMetadata(SinkManager.artistName, SinkManager.albumTitle, SinkManager.trackTitle);
				} catch (IOException e) {
					CommonUtils.log(Log.ERROR, "Failed to set meta-informations on sink " + this + "!", e);
				}

				try {
					if (this.supportsArtwork()) {
						byte[] artwork = SinkManager.artworkBytes;
						// Without current artwork, the bundled default image is encoded as PNG;
						// for PNG the quality argument 100 is ignored.
						if (artwork == null) {
							Bitmap bitmap = BitmapFactory.decodeResource(WeltaLorApplication.getAppContext().getResources(), R.drawable.ic_default_artwork);
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
							artwork = stream.toByteArray();
						}

						this.sendArtwork(artwork);
					}
				} catch (IOException e) {
					CommonUtils.log(Log.ERROR, "Failed to set artwork on sink " + this + "!", e);
				}
			}
		}
	}

	public final void setVolume(int volume) {
		CommonUtils.log(Log.DEBUG, "Should set volume of " + this, null);
		if (this.supportsVolume()) {
			// Clamps to the range 0 to 100, so 130 becomes 100 and -5 becomes 0. The level is
			// stored even while disconnected but sent only while CONNECTED, and sending errors are
			// only logged.
			int level = Math.max(Math.min(volume, 100), 0);
			this.storeVolume(level);
			if (this.state == ConnectionState.CONNECTED) {
				try {
					this.sendVolume(level);
				} catch (Exception e) {
					CommonUtils.log(Log.ERROR, "Exception while setting volume!", e);
				}
			}
		} else {
			CommonUtils.log(Log.INFO, "Device doesn't support volume-command or feature is globally disabled", null);
		}

	}

	public void adjustVolume(int volume) {
		this.setVolume(volume);
	}

	/**
	 * Cancelling the Timer discards any queued ReconnectTask; a new Timer is created so that later
	 * schedule calls still work.
	 */
	public void stopReconnect() {
		CommonUtils.log(Log.INFO, "Stopping reconnect with sink " + this, null);
		this.reconnectAttempts.set(0);
		this.reconnectScheduled = false;
		Timer timer = this.reconnectTimer;
		if (timer != null) {
			timer.cancel();
		}

		this.reconnectTimer = new Timer();
	}

	public final void storeVolume(int volume) {
		// Setting any volume unmutes first; setMuted(false) changes nothing when muting is
		// unsupported or globally disabled.
		if (this.isMuted()) {
			this.setMuted(false);
		}

		CommonUtils.log(Log.DEBUG, "Setting volume of " + this + " to " + volume + "%", null);
		SharedPreferences.Editor editor = WeltaLorApplication.preferences.edit();
		editor.putInt("deviceLevel" + this.id, volume);
		editor.apply();
	}

	public final boolean supportsVolume() {
		// The global noVolumeCommand preference overrides the subclass's own capability.
		if (WeltaLorApplication.preferences.getBoolean("noVolumeCommand", false)) {
			return false;
		} else {
			return this.supportsVolumeCommand();
		}
	}

	public final float getDeviceDelay() {
		// Returns 0 when no delay is stored for this id.
		return WeltaLorApplication.preferences.getFloat("deviceDelay" + this.id, 0.0F);
	}

	@Override
	public final int compareTo(Object obj) {
		long otherUsage = ((SinkDevice) obj).getLastUsage();
		long ownUsage = getLastUsage();
		// Compares the other device against this one, which reverses the natural order so the most
		// recently used device sorts first; usages 200 and 100 put the 200 device ahead.
		return Long.compare(otherUsage, ownUsage);
	}

	public final long getLastUsage() {
		return WeltaLorApplication.preferences.getLong("lastUsage" + this.id, 0L);
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		else if (!(obj instanceof SinkDevice)) {
			return false;
		}
		else {
			SinkDevice other = (SinkDevice)obj;
			String ownId = this.id;
			// Equal only when both ids are non-null and equal; a device with a null id equals only
			// itself.
			if (ownId != null) {
				String otherId = other.id;
				if (otherId != null) {
					return ownId.equals(otherId);
				}
			}
			return false;
		}
	}

	/**
	 * Gets the alias for this device
	 * or the device's informal name
	 * if no alias set.
	 *
	 * @return The alias for this device
	 * or the device's informal name
	 * if no alias set.
	 */
	public String getAlias() {
		return WeltaLorApplication.preferences.getString("deviceAlias" + this.id, this.defaultAlias);
	}

	/**
	 * Gets the device specific prefix string.
	 *
	 * @return The device specific prefix string.
	 */
	public abstract String getPrefix();

	public abstract Class getSinkClass();

	/**
	 * Gets the password stored for this device.
	 *
	 * @return The stored password or <code>null</code>.
	 */
	public final String getPassword() {
		return WeltaLorApplication.preferences.getString("devicePassword" + this.id, null);
	}

	public int getPriority() {
		return this.priority;
	}

	@Override
	public final int hashCode() {
		String ownId = this.id;
		// -1 stands in for a null id, which stays consistent with equals.
		if (ownId == null) {
			return -1;
		}

		return ownId.hashCode();
	}

	/**
	 * Gets the device specific prefix followed
	 * by the id of the device.
	 *
	 * @return Device specific prefix followed
	 * by the id of the device.
	 */
	public final String getPrefKey() {
		return this.getPrefix() + this.id;
	}

	/**
	 * Gets the stored volume level of this device.
	 *
	 * @return The stored volume level of this device.
	 */
	public final int getVolume() {
		// Defaults to 50 when no level is stored for this id.
		return WeltaLorApplication.preferences.getInt("deviceLevel" + this.id, 50);
	}

	public abstract boolean isSupported();

	public void updateNotification() {
		NotificationManager notificationManager = (NotificationManager)WeltaLorApplication.getAppContext().getSystemService("notification");
		// Uses the id's hash as the notification id, so each device has one slot that is shown
		// while in ERROR and cancelled for any other state.
		int notificationId = this.id.hashCode();
		if (this.state == ConnectionState.ERROR) {
			notificationManager.notify(notificationId, NotificationService.createNotificationFromResource(R.string.notification_sink_error_title, R.string.notification_sink_error_text,
					R.drawable.ic_cast_white_24px, getStateDrawable(this.getClass(), ConnectionState.ERROR, false), true, false));
		} else {
			notificationManager.cancel(notificationId);
		}

	}

	public final boolean isMuted() {
		return WeltaLorApplication.preferences.getBoolean("deviceMuted" + this.id, false);
	}

	public boolean supportsArtwork() {
		return this.artworkSupported;
	}

	public boolean isIconSet() {
		return this.iconSet;
	}

	/**
	 * @return Whether this device supports setting mute-state.
	 */
	public abstract boolean supportsMute();

	/**
	 * @return Whether this device supports setting volume.
	 */
	public abstract boolean supportsVolumeCommand();

	public void broadcastStateChange() {
		Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_STATE_CHANGED");
		BroadcastHelper.send(intent, intent);
	}

	public boolean isUnpaired() {
		// Counts as paired as soon as any devicePaired entry exists for the id, whatever its
		// stored value.
		return this.isPairingRequired() && !WeltaLorApplication.preferences.contains("devicePaired" + this.id);
	}

	public boolean isPairingRequired() {
		return this.pairingRequired;
	}

	/**
	 * Sends the supplied media meta-informations
	 * to this device.
	 *
	 * @param artist Artist of the current media.
	 * @param album Album of the current media.
	 * @param title Title of the current media.
	 * @throws IOException Sending the meta-informations
	 * failed for some reason.
	 */
	public abstract void sendMetadata(String artist, String album, String title) throws IOException;

	@Override
	public final String toString() {
		return this.getAlias();
	}

	/**
	 * Sends the supplied mute state to the device.
	 */
	public abstract void sendMute(boolean muted);

	/**
	 * Triggers setting the volume
	 * of this device to the supplied value.
	 *
	 * @param volume The new volume level.
	 * @throws JSONException Sending the volume update
	 * failed for some reason.
	 */
	public abstract void sendVolume(int volume) throws JSONException;

	/**
	 * Sends the supplied image as
	 * new cover artwork.
	 *
	 * @param image The new artwork.
	 * @throws IOException Sending the artwork
	 * failed for some reason.
	 */
	public abstract void sendArtwork(byte[] image) throws IOException;

	/**
	 * @return Whether the volume of this device can be set.
	 */
	public boolean canSetVolume() {
		return this.supportsVolume();
	}

	public void setAlias(String name) {
		// apply writes in the background, but the in-memory preferences already hold the new alias
		// when the broadcast goes out.
		SharedPreferences.Editor editor = WeltaLorApplication.preferences.edit();
		editor.putString("deviceAlias" + this.id, name);
		editor.apply();
		Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
		BroadcastHelper.send(intent, intent);
	}

	public final void setError(Exception error) {
		this.error = error;
		// Only a non-null error disconnects the sink and moves it to ERROR; null just clears the
		// field, which is how setState clears it.
		if (this.error != null) {
			SinkManager.disconnectSink(this, false);
			this.setState(ConnectionState.ERROR);
			CommonUtils.log(Log.ERROR, "Error with sink " + this + ":" + error, null);
		}

	}

	public final void setMuted(boolean muted) {
		CommonUtils.log(Log.DEBUG, "Should set " + this + " (un-)muted", null);
		boolean canMute = false;
		// Mute obeys the same global noVolumeCommand switch as volume; the flag is stored first
		// and sent only while CONNECTED.
		if (!WeltaLorApplication.preferences.getBoolean("noVolumeCommand", false)) {
			canMute = this.supportsMute();
		}

		if (canMute) {
			CommonUtils.log(Log.DEBUG, "(un-)muting " + this, null);
			SharedPreferences.Editor editor = WeltaLorApplication.preferences.edit();
			editor.putBoolean("deviceMuted" + this.id, muted);
			editor.apply();
			if (this.state == ConnectionState.CONNECTED) {
				try {
					this.sendMute(muted);
				} catch (Exception e) {
					CommonUtils.log(Log.ERROR, "Exception while setting (un-)mute!", e);
				}
			}
		} else {
			CommonUtils.log(Log.INFO, "Device doesn't support mute-command or feature is globally disabled", null);
		}

	}
}
