/*
 * Common state and behaviour for an audio output device, with subclasses supplying audio writing,
 * mute, level and metadata control. Each sink is identified by sinkId, which is part of every
 * per-device preference key (level, delay, last usage, alias, password, mute, pairing) and alone
 * decides equality and hashing. Sinks sort by last usage, latest first. setState is the hub: it
 * filters transitions, broadcasts changes, updates the notification and SinkManager, restores
 * volume, metadata and initial audio on connect, and schedules reconnects after errors. fail
 * records an error, disconnects the sink through SinkManager and then moves it to ERROR.
 */
package app.weltalor.sink.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import app.weltalor.WeltaLorApplication;
import app.weltalor.services.NotificationService;
import app.sinks.server.ServerSink;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public abstract class Sink implements Comparable {

    /**
     * Maps each state to a theme style that loadStateDrawable applies when tinting a sink icon.
     */
    public static HashMap<State, Integer> stateIcons = new HashMap<State, Integer>() {{
        put(Sink.State.DISCONNECTED, R.style.sink_state_DISCONNECTED);
        put(Sink.State.CONNECTING, R.style.sink_state_CONNECTING);
        put(Sink.State.CONNECTED, R.style.sink_state_CONNECTED);
        put(Sink.State.ERROR, R.style.sink_state_ERROR);
        put(Sink.State.DISCONNECTING, R.style.sink_state_DISCONNECTING);
    }};
    public int port;
    public String sinkName;
    public String sinkId;
    public String label;
    /**
     * Cleared on the first state change that passes the filters in setState.
     */
    public volatile boolean fresh = true;
    /**
     * Counts reconnect tries after errors; setState resets it to 0 on CONNECTED and stops retrying
     * once it reaches 20.
     */
    public volatile int reconnectAttempts = 0;
    public volatile State state = State.DISCONNECTED;
    public boolean reconnectDisabled = false;
    public boolean locked = false;
    public boolean requiresPairing = false;
    public boolean stopOnError = false;
    public boolean enabled = false;
    public boolean volumeControllable = false;
    public boolean hidden = false;
    /**
     * Replaced on every state change, which cancels anything scheduled on the old one, such as a
     * pending reconnect or volume restore.
     */
    public Timer timer = null;
    /**
     * Set by fail; cleared by fail(null) when the sink enters CONNECTING or CONNECTED.
     */
    public volatile Exception lastError;

    public Sink(String sinkId) {
        this.sinkId = sinkId;
        // sinkId must be assigned first because the preference key includes it; a sink with no
        // recorded usage gets its creation time, so it does not sort last.
        if (this.getLastUsage() == 0) saveLastUsage(System.currentTimeMillis());
    }

    public static Drawable getStateDrawable(Class<?> clazz, State state) {
        return loadStateDrawable(clazz, state, false);
    }

    /**
     * Looks up a drawable named ic_sink_ plus the class's lowercased public static SINK_PREFIX,
     * themed by the state's style and optionally the white base colour. If the field is missing
     * the prefix stays null and the name becomes ic_sink_null.
     */
    public static Drawable loadStateDrawable(Class<?> clazz, State state, boolean white) {
        Resources resources = WeltaLorApplication.getAppContext().getResources();
        String sinkPrefix = null;
        try {
            sinkPrefix = ((String) clazz.getField("SINK_PREFIX").get(null)).toLowerCase();
        } catch (Exception e) {
        }
        String iconName = "ic_sink_" + sinkPrefix;
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(WeltaLorApplication.getAppContext(), stateIcons.get(state));
        if (white) contextThemeWrapper.getTheme().applyStyle(R.style.icon_base_color_WHITE, true);
        return b.b.d.a.a_2.b(contextThemeWrapper, resources.getIdentifier(iconName, "drawable", WeltaLorApplication.getAppContext().getPackageName()));
    }

    /**
     * Returns the first non-loopback IPv4 address in interface order; with preferWlan, only
     * interfaces whose display name starts with wlan are accepted. Returns null when nothing
     * matches or enumeration throws.
     */
    public static String getLocalAddress(boolean preferWlan) {
        try {
            Iterator<NetworkInterface> networkInterfaceIterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
            while (networkInterfaceIterator.hasNext()) {
                NetworkInterface networkInterface = networkInterfaceIterator.next();
                Iterator<InetAddress> addressIterator = Collections.list(networkInterface.getInetAddresses()).iterator();
                while (addressIterator.hasNext()) {
                    InetAddress address = addressIterator.next();
                    if (!address.isLoopbackAddress() && !address.isLoopbackAddress() && address instanceof Inet4Address) {
                        if (!preferWlan || networkInterface.getDisplayName().startsWith("wlan")) {
                            return address.getHostAddress().toUpperCase();
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tries a wlan address, then any IPv4 address, then a fixed literal, so the result is never
     * null.
     */
    public static String getBestAddress() {
        String localAddress = getLocalAddress(true /* wlanOnly */);
        if (localAddress == null) localAddress = getLocalAddress(false /* wlanOnly */);
        return (localAddress != null) ? localAddress : "10.0.0.2";
    }

    public abstract String getTypeName();

    public abstract Class<? extends Transport> getManagerClass();

    public abstract boolean isUncompressed();

    public abstract void writeAudio(byte[] pcmBuffer) throws IOException;

    public abstract boolean canMute();

    public abstract void setMuteOutput(boolean muted);

    public abstract boolean canSetLevel();

    public abstract void setOutputLevel(int level);

    public abstract void sendMetadata(String artist, String album, String title) throws IOException;

    public int getSavedLevel() {
        // Defaults to 50 when no level has been saved.
        return WeltaLorApplication.preferences.getInt("deviceLevel" + sinkId, 50);
    }

    /**
     * A muted sink is unmuted first through setMuted, which does nothing if volume commands are
     * off or the sink cannot mute. The level is then stored under deviceLevel plus sinkId.
     */
    public void saveLevel(int level) {
        if (isMuted()) setMuted(false);
        this.toString();
        SharedPreferences.Editor editor = WeltaLorApplication.preferences.edit();
        editor.putInt("deviceLevel" + sinkId, level);
        editor.apply();
    }

    public float getDelay() {
        return WeltaLorApplication.preferences.getFloat("deviceDelay" + sinkId, 0);
    }

    /**
     * 0 means no usage has been recorded yet.
     */
    public final long getLastUsage() {
        return WeltaLorApplication.preferences.getLong("lastUsage" + sinkId, 0);
    }

    public final void saveLastUsage(long time) {
        SharedPreferences.Editor editor = WeltaLorApplication.preferences.edit();
        editor.putLong("lastUsage" + sinkId, time);
        editor.apply();
    }

    /**
     * Joins type name and sinkId, e.g. type X with id 7 gives X7.
     */
    public String getUniqueId() {
        return getTypeName() + sinkId;
    }

    /**
     * Falls back to sinkName when no alias is stored.
     */
    public String getAlias() {
        return WeltaLorApplication.preferences.getString("deviceAlias" + sinkId, sinkName);
    }

    public String getPassword() {
        return WeltaLorApplication.preferences.getString("devicePassword" + sinkId, null);
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on a non-null, matching sinkId and ignores the subclass; two
        // different objects with null ids are never equal.
        if (this == o) return true;
        if (!(o instanceof Sink)) return false;
        Sink sink = (Sink) o;
        return (sinkId != null && sink.sinkId != null) && sinkId.equals(sink.sinkId);
    }

    // sort by latest first
    @Override
    public int compareTo(Object another) {
        // Reads both usage times from preferences on every comparison. A sink used at 2000 sorts
        // before one used at 1000, and equal times give 0. A non-Sink argument throws
        // ClassCastException.
        Sink that = (Sink) another;
        return (this.getLastUsage() > that.getLastUsage()) ? -1 : ((this.getLastUsage() == that.getLastUsage()) ? 0 : 1);
    }

    @Override
    public String toString() {
        return getAlias();
    }

    @Override
    public int hashCode() {
        return sinkId != null ? sinkId.hashCode() : -1;
    }

    /**
     * With null, this only clears lastError, which setState relies on as a reset. With an
     * exception, the sink is disconnected through SinkManager (false passed) and then set to
     * ERROR, which may start a reconnect.
     */
    public void fail(Exception ex) {
        this.lastError = ex;
        if (this.lastError != null) {
            SinkManager.disconnectSink(this, false);
            setState(State.ERROR);
            this.toString();
            Objects.toString(ex);
        }
    }

    public void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) WeltaLorApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The hash of sinkId serves as the notification id, so each sink has at most one
        // notification: shown in ERROR and cancelled in any other state.
        int noti_id = sinkId.hashCode();
        if (this.state == State.ERROR) {
            int icon = R.drawable.ic_cast_white_24px;
            Drawable sinkIcon = Sink.getStateDrawable(this.getClass(), State.ERROR);
            Notification notification = NotificationService.createNotification(R.string.notification_sink_error_title, R.string.notification_sink_error_text, icon, sinkIcon, true, false);
            notificationManager.notify(noti_id, notification);
        } else {
            notificationManager.cancel(noti_id);
        }
    }

    /**
     * Returns without effect when the state does not change. Every real change replaces the timer
     * before the filters below, so pending tasks are cancelled even if the change is then dropped.
     */
    public void setState(State state) {
        State oldState = this.state;
        this.toString();
        Objects.toString(oldState);
        Objects.toString(state);
        if (oldState != state) {
            if (timer != null) timer.cancel();
            timer = new Timer();
            // Entering CONNECTING or CONNECTED clears lastError through fail(null) without
            // disconnecting.
            if (state == State.CONNECTING || state == State.CONNECTED) {
                fail(null); // reset ...
            }
            // Moves between ERROR and DISCONNECTING or DISCONNECTED are dropped in both
            // directions. For example, ERROR to DISCONNECTED is ignored, so the sink stays in
            // ERROR, while ERROR to CONNECTING is applied.
            if (oldState != State.ERROR || (state != State.DISCONNECTING && state != State.DISCONNECTED)) {
                if (state != State.ERROR || (oldState != State.DISCONNECTING && oldState != State.DISCONNECTED)) {
                    this.toString();
                    Objects.toString(oldState);
                    Objects.toString(state);
                    this.state = state;
                    fresh = false;
                    // The broadcast carries the sink's name, id and new state.
                    Intent i = new Intent("app.weltalor.BROADCAST_ACTION_STATE_CHANGED");
                    i.putExtra("BROADCAST_EXTRA_SINK", sinkName);
                    i.putExtra("BROADCAST_EXTRA_SINK_ID", sinkId);
                    i.putExtra("BROADCAST_EXTRA_SINK_STATE", this.state);
                    WeltaLorApplication.getAppContext().sendBroadcast(i);
                    updateNotification();
                    SinkManager.updateSinkState(this);

                    if (state == State.CONNECTED) {
                        // On connect, the retry count is reset, usage is recorded, SinkManager is
                        // told unless this is exactly a ServerSink, and the saved level, current
                        // metadata and initial audio are sent to the device.
                        reconnectAttempts = 0;
                        saveLastUsage(System.currentTimeMillis());
                        if (this.getClass() != ServerSink.class) {
                            SinkManager.onSinkConnected(this);
                        }
                        applyVolume(getSavedLevel());
                        // apply the saved volume once more after a second
                        try {
                            // schedule throws IllegalStateException if the timer was cancelled in
                            // the meantime; this is ignored.
                            timer.schedule(new VolumeRestoreTask(this), 1000);
                        } catch (IllegalStateException e) {
                        }
                        try {
                            // Failures while sending metadata or initial audio are swallowed, so
                            // the sink stays CONNECTED.
                            sendMetadata(SinkManager.artistName, SinkManager.albumTitle, SinkManager.trackTitle);
                        } catch (IOException e) {
                            this.toString();
                        }
                        try {
                            // Initial audio data is written only to sinks flagged
                            // volumeControllable.
                            if (isVolumeControllable())
                                writeAudio(SinkManager.getInitialAudioData());
                        } catch (IOException e) {
                            this.toString();
                        }
                    }

                    // server sinks are never reconnected
                    if (!(this instanceof ServerSink) && state == State.ERROR && !reconnectDisabled && !isUnpaired() && reconnectAttempts < 20) {
                        // This branch is reached only from CONNECTED or CONNECTING, because other
                        // previous states are filtered out above. After a drop from CONNECTED,
                        // reconnection starts at once. After a failure while CONNECTING, it
                        // retries after 5000 ms on the timer, which any later state change
                        // cancels.
                        reconnectAttempts++;
                        String.format("Trying to reconnect sink %s (%d/%d)", this, reconnectAttempts, 20);
                        if (oldState == State.CONNECTED) {
                            SinkManager.connectSink(this);
                        }
                        if (oldState == State.CONNECTING || oldState == State.ERROR) {
                            try {
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        SinkManager.connectSink(Sink.this);
                                    }
                                }, 5000);
                            } catch (IllegalStateException e) {
                            }
                        }
                    } else if (stopOnError && (this.state == State.DISCONNECTED || this.state == State.ERROR)) {
                        // When no reconnect applies, a sink marked stopOnError that is now
                        // DISCONNECTED or ERROR is stopped through SinkManager.
                        this.toString();
                        SinkManager.stopSink(this);
                    }
                }
            }
        }
    }

    public boolean isMuted() {
        return WeltaLorApplication.preferences.getBoolean("deviceMuted" + sinkId, false);
    }

    public void setMuted(boolean muted) {
        this.toString();
        // Nothing happens when the global noVolumeCommand preference is set or the sink cannot
        // mute. Otherwise the flag is saved, and it is sent to the device only while CONNECTED,
        // with device errors ignored.
        if (!WeltaLorApplication.preferences.getBoolean("noVolumeCommand", false) && canMute()) {
            this.toString();
            SharedPreferences.Editor editor = WeltaLorApplication.preferences.edit();
            editor.putBoolean("deviceMuted" + sinkId, muted);
            editor.apply();
            if (state == State.CONNECTED) {
                try {
                    setMuteOutput(muted);
                } catch (Exception e) {
                }
            }
        }
    }

    public boolean isVolumeControllable() {
        return volumeControllable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void forgetPairing() {
        SharedPreferences.Editor editor = WeltaLorApplication.preferences.edit();
        editor.remove("devicePaired" + sinkId);
        // commit writes synchronously, unlike the apply calls elsewhere; afterwards isUnpaired is
        // true for sinks that require pairing.
        editor.commit();
    }

    public boolean isUnpaired() {
        // Only sinks with requiresPairing can be unpaired; whether the devicePaired key exists
        // decides pairing, not its value.
        return (requiresPairing && !WeltaLorApplication.preferences.contains("devicePaired" + sinkId));
    }

    /**
     * Clamps the level, e.g. 130 becomes 100 and -5 becomes 0. The level is saved, then sent to
     * the device only while CONNECTED, with errors ignored. Nothing happens when noVolumeCommand
     * is set or canSetLevel is false.
     */
    public void applyVolume(int level) {
        this.toString();
        boolean noVolumeCommand = WeltaLorApplication.preferences.getBoolean("noVolumeCommand", false);
        if (!noVolumeCommand && canSetLevel()) {
            // 0 <= level <= 100
            level = Math.max(Math.min(level, 100), 0);
            saveLevel(level);
            if (state == State.CONNECTED) {
                try {
                    setOutputLevel(level);
                } catch (Exception e) {
                }
            }
        }
    }

    public enum State {
        CONNECTED,
        CONNECTING,
        DISCONNECTED,
        DISCONNECTING,
        ERROR
    }
}
