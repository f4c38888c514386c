/*
 * Quick Settings tile that shows whether streaming is active and, if so, whether the connected
 * marker file exists. A tap sends an explicit kill or start-in-background broadcast to
 * StreamControlBroadcastReceiver, chosen by that same check. While the tile is listening,
 * refreshReceiver is registered for proxy-changed and update-tile broadcasts so the tile can be
 * redrawn.
 */
package app.weltalor.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import app.weltalor.WeltaLorApplication;
import app.weltalor.StreamControlBroadcastReceiver;
import app.weltalor.proxy.AudioProxy;
import app.weltalor.trial.R;

import java.io.File;

import unnamed.ActionReceiver;

public class TileService extends android.service.quicksettings.TileService {

    public static final int defaultFlags = 0;
    public final ActionReceiver refreshReceiver = new ActionReceiver(5, this);

    /**
     * Returns false while the "duringShutdown" cache file exists. Otherwise it is true as soon as
     * a running process has a null name or a name without "tile". With processes "app.weltalor"
     * and "app.weltalor:tile", the first one makes it true. If every name contains "tile", or the
     * list is empty, it returns false.
     */
    public static boolean isStreamActive() {
        int state = StreamControlBroadcastReceiver.initialState;
        File file = new File(WeltaLorApplication.getAppContext().getCacheDir(), "duringShutdown");
        if (!file.exists()) {
            for (ActivityManager.RunningAppProcessInfo processInfo : ((ActivityManager) WeltaLorApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                String name = processInfo.processName;
                if (name == null || !name.contains("tile")) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void updateTile() {
        // Null when the tile is not bound; nothing is updated then.
        Tile tile = getQsTile();
        if (tile != null) {
            int state;
            Icon icon;
            if (isStreamActive()) {
                state = Tile.STATE_ACTIVE;
                // The not-connected icon appears only while active without the marker file;
                // inactive always uses the default icon.
                if (AudioProxy.getConnectedFlagFile().exists()) {
                    icon = Icon.createWithResource(this, R.drawable.ic_tile_speaker_default);
                } else {
                    icon = Icon.createWithResource(this, R.drawable.ic_tile_speaker_not_connected);
                }
            } else {
                state = Tile.STATE_INACTIVE;
                icon = Icon.createWithResource(this, R.drawable.ic_tile_speaker_default);
            }
            tile.setState(state);
            tile.setIcon(icon);
            // Pushes the new state and icon to the system; the setters alone do not show them.
            tile.updateTile();
        }
    }

    @Override
    public final void onClick() {
        super.onClick();
        if (isStreamActive()) {
            Intent terminationIntent = new Intent("app.weltalor.BROADCAST_ACTION_KILL");
            terminationIntent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
            // The explicit class sends the broadcast straight to the receiver component.
            terminationIntent.setClass(this, StreamControlBroadcastReceiver.class);
            WeltaLorApplication.getAppContext().sendBroadcast(terminationIntent);
        } else {
            Intent startupIntent = new Intent("app.weltalor.BROADCAST_ACTION_START_APP_IN_BACKGROUND");
            startupIntent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
            startupIntent.setClass(this, StreamControlBroadcastReceiver.class);
            WeltaLorApplication.getAppContext().sendBroadcast(startupIntent);
        }
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        IntentFilter filter = new IntentFilter();
        filter.addAction("app.weltalor.BROADCAST_ACTION_AUDIO_PROXY_CHANGED");
        filter.addAction("app.weltalor.BROADCAST_ACTION_UPDATE_QUICK_TILE");
        // Not exported, so only broadcasts from this app reach it; the refresh right after catches
        // changes made while the tile was not listening.
        registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        updateTile();
    }

    @Override
    public final void onStopListening() {
        super.onStopListening();
        try {
            // The exception is ignored when the receiver was not registered.
            unregisterReceiver(refreshReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    @Override
    public final void onTileAdded() {
        super.onTileAdded();
        updateTile();
    }
}
