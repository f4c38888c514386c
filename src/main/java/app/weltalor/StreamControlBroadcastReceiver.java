/*
 * Handles stream-control broadcasts (reconnect, disconnect, volume, mute, set-volume, shutdown and
 * background start) by resolving an optional sink from the intent and passing the work to
 * SinkManager, the sink itself or new worker threads. onReceive first handles the two actions that
 * need no sink. It then swaps the serialized sink extra for the matching managed instance and
 * branches on the action. Volume and mute actions also queue a VolumeChangeTask on a shared daemon
 * timer. A private preferences file of quick-connect keys is read by getQuickConnectSinks and
 * pruned when one specific sink is disconnected.
 */
package app.weltalor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.weltalor.sinks.SinkManager;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;

import app.weltalor.sink.base.BroadcastFlagTask;

import unnamed.BackgroundTask;
import unnamed.ConnectSinkTask;
import unnamed.ConnectionState;
import unnamed.SinkBase;
import unnamed.SinkDevice;
import unnamed.VolumeChangeTask;

public class StreamControlBroadcastReceiver extends BroadcastReceiver {

    public static final int initialState;

    public static final String BROADCAST_ACTION_RECONNECT = "app.weltalor.BROADCAST_ACTION_RECONNECT";

    public static final String BROADCAST_ACTION_DISCONNECT = "app.weltalor.BROADCAST_ACTION_DISCONNECT";

    public static final String BROADCAST_ACTION_VOLUME_DOWN = "app.weltalor.BROADCAST_ACTION_VOLUME_DOWN";

    public static final String BROADCAST_ACTION_VOLUME_UP = "app.weltalor.BROADCAST_ACTION_VOLUME_UP";

    public static final String BROADCAST_ACTION_MUTE = "app.weltalor.BROADCAST_ACTION_MUTE";

    public static final String BROADCAST_ACTION_UNMUTE = "app.weltalor.BROADCAST_ACTION_UNMUTE";

    public static final String BROADCAST_ACTION_SET_VOLUME = "app.weltalor.BROADCAST_ACTION_SET_VOLUME";

    public static final String BROADCAST_ACTION_KILL = "app.weltalor.BROADCAST_ACTION_KILL";

    public static final String BROADCAST_ACTION_START_APP_IN_BACKGROUND = "app.weltalor.BROADCAST_ACTION_START_APP_IN_BACKGROUND";
 
    public static final String BROADCAST_ACTION_EXTRA_SINK = "BROADCAST_ACTION_EXTRA_SINK";

    public static final String BROADCAST_ACTION_EXTRA_VOLUME = "BROADCAST_ACTION_EXTRA_VOLUME";

    public static final String BROADCAST_ACTION_EXTRA_ALLOW_MICROPHONE = "BROADCAST_ACTION_EXTRA_ALLOW_MICROPHONE";

    /**
     * Shared by every receiver instance; a Timer runs its tasks one after another on a single
     * thread, and as a daemon it does not keep the process alive.
     */
    private static final Timer volumeChangeTimer = new Timer(true);

    static {
        initialState = 0;
    }

    /**
     * Picks the sinks to quick-connect. A sink is eligible when it is not unpaired and either has
     * muteSupported false or has a password that was not rejected. Every eligible sink whose pref
     * key is stored is returned. If there is none, only the first eligible sink in getAllSinks
     * order is returned, and an empty list if no sink is eligible. Example: A is eligible but not
     * stored and B is eligible and stored, so the result is [B]; with nothing stored it is [A].
     */
    public static ArrayList getQuickConnectSinks() {
        ArrayList quickConnectSinks = new ArrayList();
        ArrayList sinks = SinkManager.getAllSinks();
        Context applicationContext = WeltaLorApplication.getAppContext();
        SharedPreferences prefs = applicationContext.getSharedPreferences("StreamControlBroadcastReceiverQuickConnectSinks", Context.MODE_PRIVATE);
        // Only the key set is consulted; the stored values are ignored.
        Set<String> quickSinks = prefs.getAll().keySet();
        Iterator quickConnectWithConfirmationIterator = sinks.iterator();
        while (quickConnectWithConfirmationIterator.hasNext()) {
            SinkDevice sink = (SinkDevice) quickConnectWithConfirmationIterator.next();
            if (((!sink.muteSupported || (sink.getPassword() != null && !sink.passwordRejected)) && !sink.isUnpaired()) && quickSinks.contains(sink.getPrefKey())) {
                quickConnectSinks.add(sink);
            }
        }
        if (quickConnectSinks.isEmpty()) {
            Iterator quickConnectIterator = sinks.iterator();
            while (quickConnectIterator.hasNext()) {
                SinkDevice sink = (SinkDevice) quickConnectIterator.next();
                if ((!sink.muteSupported || (sink.getPassword() != null && !sink.passwordRejected)) && !sink.isUnpaired()) {
                    quickConnectSinks.add(sink);
                    break;
                }
            }
        }
        return quickConnectSinks;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasting DISCONNECT without a sink extra lets the registered receiver take its
        // disconnect-all path, while BackgroundTask with code 8 runs on its own thread.
        if (intent.getAction().equals(BROADCAST_ACTION_KILL)) {
            CommonUtils.log(Log.INFO, "Shutdown WeltaLor due to user-interaction!", null);
            WeltaLorApplication.getAppContext().sendBroadcast(new Intent(BROADCAST_ACTION_DISCONNECT).setPackage(WeltaLorApplication.getAppContext().getPackageName()));
            new Thread(new BackgroundTask(8)).start();
            return;
        }
        if (intent.getAction().equals(BROADCAST_ACTION_START_APP_IN_BACKGROUND)) {
            WeltaLorApplication.startNotificationService();
            return;
        }
        SinkDevice sink = null;
        String id = intent.getStringExtra(BROADCAST_ACTION_EXTRA_SINK);
        if (!TextUtils.isEmpty(id)) {
            // The managed instance is preferred so the action acts on the live sink object; if
            // none matches, the freshly deserialized copy is used.
            sink = SinkManager.deserializeSink(id);
            SinkDevice matchingSink = SinkManager.findManagedSink(sink);
            if (matchingSink != null) {
                sink = matchingSink;
            }
        }
        if (intent.getAction().equals(BROADCAST_ACTION_RECONNECT)) {
            // Only the presence of the allow-microphone extra is checked, not its value; without
            // it, recording source 1 aborts the reconnect after a toast.
            if (AppSettings.getRecordingSource() == 1 && !intent.hasExtra(BROADCAST_ACTION_EXTRA_ALLOW_MICROPHONE)) {
                Toast.makeText(WeltaLorApplication.getAppContext(), R.string.toast_connect_microphone_denied, Toast.LENGTH_LONG).show();
                return;
            }
            WeltaLorApplication.startNotificationService();
            if (sink != null) {
                CommonUtils.log(Log.DEBUG, "Should connect to sink " + sink + " due to user-interaction!", null);
                Toast.makeText(WeltaLorApplication.getAppContext(), WeltaLorApplication.getAppContext().getString(R.string.toast_quickConnect_sink, sink.getAlias()), Toast.LENGTH_LONG).show();
                // ConnectSinkTask runs on a new thread so the connection work stays off the
                // broadcast thread.
                new Thread(new ConnectSinkTask(sink, 3)).start();
                return;
            } else if (!SinkManager.hasSinkInState(ConnectionState.CONNECTED) && !SinkManager.hasSinkInState(ConnectionState.CONNECTING)) {
                CommonUtils.log(Log.DEBUG, "Should connect to last sink(s) due to user-interaction!", null);
                new Thread(new BackgroundTask(7)).start();
                return;
            }
        } else if (intent.getAction().equals(BROADCAST_ACTION_DISCONNECT)) {
            if (sink != null) {
                CommonUtils.log(Log.DEBUG, "Should disconnect from sink " + sink + " due to user-interaction!", null);
                Toast.makeText(WeltaLorApplication.getAppContext(), context.getString(R.string.toast_disconnect_sink, sink.getAlias()), Toast.LENGTH_LONG).show();
                // Removing the key drops this sink from the stored set that getQuickConnectSinks
                // checks first.
                WeltaLorApplication.getAppContext().getSharedPreferences("StreamControlBroadcastReceiverQuickConnectSinks", Context.MODE_PRIVATE).edit().remove(sink.getPrefKey()).apply();
                SinkManager.disconnectSink(sink, true);
            } else {
                CommonUtils.log(Log.DEBUG, "Disconnecting from all sinks!", null);
                // With no sink extra, refreshSinks is called on every SinkBase registered in
                // SinkManager.sinks.
                Iterator disconnectAllSinksIterator = SinkManager.sinks.values().iterator();
                while (disconnectAllSinksIterator.hasNext()) {
                    SinkBase sinkBase = (SinkBase) disconnectAllSinksIterator.next();
                    sinkBase.refreshSinks();
                }
            }
            return;
        } else if (intent.getAction().equals(BROADCAST_ACTION_VOLUME_DOWN) ||
                   intent.getAction().equals(BROADCAST_ACTION_VOLUME_UP) ||
                   intent.getAction().equals(BROADCAST_ACTION_MUTE) ||
                   intent.getAction().equals(BROADCAST_ACTION_UNMUTE)) {
            // Without a sink, one global task is dispatched per action; with a sink, only the
            // timer below is scheduled.
            if (sink == null) {
                if (intent.getAction().equals(BROADCAST_ACTION_VOLUME_DOWN)) {
                    new Thread(new BackgroundTask(3)).start();
                } else if (intent.getAction().equals(BROADCAST_ACTION_VOLUME_UP)) {
                    new Thread(new BackgroundTask(5)).start();
                } else if (intent.getAction().equals(BROADCAST_ACTION_MUTE)) {
                    new Thread(new BroadcastFlagTask(true)).start();
                } else if (intent.getAction().equals(BROADCAST_ACTION_UNMUTE)) {
                    new Thread(new BroadcastFlagTask(false)).start();
                }
            }
            // Scheduled after a 200 ms delay on every volume or mute action, whether or not a sink
            // was given.
            volumeChangeTimer.schedule(new VolumeChangeTask(), 200);
            return;
        } else if (intent.getAction().equals(BROADCAST_ACTION_SET_VOLUME)) {
            // -1 marks the volume as absent; Bundle.getInt also returns this default when the
            // extra is not an int.
            int volume = -1;
            if (intent.hasExtra(BROADCAST_ACTION_EXTRA_VOLUME)) {          
                Bundle extras = intent.getExtras();
                volume = extras.getInt(BROADCAST_ACTION_EXTRA_VOLUME, -1);
            }
            // Only 0 to 100 inclusive is applied, so a value of 150 or a missing sink is ignored
            // without any message.
            if (sink != null && volume >= 0 && volume <= 100) {
                CommonUtils.log(Log.DEBUG, "Should change volume of sink " + sink + " due to user-interaction!", null);
                Toast.makeText(WeltaLorApplication.getAppContext(), context.getString(R.string.toast_set_volume, sink.getAlias(), volume), Toast.LENGTH_LONG).show();
                sink.setVolume(volume);
            }
        } else {
            // Reached by any action not matched above.
            CommonUtils.log(Log.ERROR, "Action " + intent.getAction() + " not yet supported!", null);
        }
    }
}
