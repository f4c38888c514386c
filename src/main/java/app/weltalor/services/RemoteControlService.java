/*
 * Tracks the device's active media sessions from inside a notification listener, keeping a list of
 * MediaControllers that each have one shared callback registered. startSessionTracking first tears
 * down any earlier tracking, then subscribes to session changes and seeds the list with the
 * sessions already active. onActiveSessionsChanged reconciles the list against each new set and
 * then re-delivers the metadata of playing controllers. The static listening flag records whether
 * session access succeeded, and broadcasts announce the change. Tracking is torn down on unbind,
 * destroy and listener disconnect.
 */
package app.weltalor.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;

import app.weltalor.WeltaLorApplication;

import core.media.callback.MediaControllerCallback;

import java.util.ArrayList;
import java.util.List;

public class RemoteControlService extends NotificationListenerService
        implements MediaSessionManager.OnActiveSessionsChangedListener {
    /**
     * Built when the class is first loaded, so WeltaLorApplication.context must already be set by
     * then.
     */
    public static final ComponentName componentName = new ComponentName(WeltaLorApplication.context, RemoteControlService.class);
    /**
     * Volatile so that the static isListening sees writes made on other threads.
     */
    public static volatile boolean listening = false;
    public final Handler handler = new Handler();
    /**
     * Holds exactly the controllers that currently have sessionCallback registered.
     */
    public List<MediaController> controllers = new ArrayList<>();
    /**
     * One shared instance, so unregisterCallback can be passed the same object that was
     * registered.
     */
    public final MediaController.Callback sessionCallback = new MediaControllerCallback(this);
    public IBinder binder = new RemoteControlBinder();

    public static void requestRefresh(RemoteControlService service) {
        service.refreshPlayingMetadata();
    }

    public static Handler getHandler(RemoteControlService service) {
        return service.handler;
    }

    // Before Android O session access is not tracked, so it is always reported as available.
    public static boolean isListening() {
        return Build.VERSION.SDK_INT < 26 || listening;
    }


    public final void stopSessionTracking() {
        MediaSessionManager mediaSessionManager =
                (MediaSessionManager) WeltaLorApplication.context
                        .getSystemService(Context.MEDIA_SESSION_SERVICE);
        mediaSessionManager.removeOnActiveSessionsChangedListener(this);
        for (MediaController controller : controllers)
            controller.unregisterCallback(sessionCallback);
        controllers.clear();
        WeltaLorApplication.context.sendBroadcast(new Intent("app.weltalor.services.BROADCAST_ACTION_NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED"));
    }

    public void startSessionTracking() {
        // Clears the listener, the callbacks and the list first, so the calls below neither
        // register twice nor keep stale controllers.
        stopSessionTracking();
        try {
            MediaSessionManager mediaSessionManager =
                    (MediaSessionManager) WeltaLorApplication.context
                            .getSystemService(Context.MEDIA_SESSION_SERVICE);
            mediaSessionManager.addOnActiveSessionsChangedListener(this, RemoteControlService.componentName);
            // The listener only reports later changes, so the sessions already active are passed
            // in here by hand.
            onActiveSessionsChanged(mediaSessionManager.getActiveSessions(RemoteControlService.componentName));
            // Set only after both calls above returned without a SecurityException.
            listening = true;
            WeltaLorApplication.context.sendBroadcast(new Intent("app.weltalor.services.BROADCAST_ACTION_NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED"));
        } catch (SecurityException se) { // notification access not granted
            listening = false;
            WeltaLorApplication.context.sendBroadcast(new Intent("app.weltalor.services.BROADCAST_ACTION_NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED"));
        } catch (RuntimeException re) {
            // other failures are ignored
        }
    }

    // Re-delivers the metadata of every controller that is currently playing.
    public final void refreshPlayingMetadata() {
        for (MediaController controller : controllers) {
            PlaybackState state = controller.getPlaybackState();
            // A controller without a playback state yet is skipped rather than treated as stopped.
            if (state == null)
                continue;
            if (state.getState() == PlaybackState.STATE_PLAYING)
                sessionCallback.onMetadataChanged(controller.getMetadata());
        }
    }

    @Override
    public void onActiveSessionsChanged(List<MediaController> newControllers) {
        // For example, with [A, B] tracked and [B, C] reported, C is registered and added here, A
        // is unregistered and removed below, and the result is [B, C].
        for (MediaController controller : newControllers) {
            if (!controllers.contains(controller)) {
                controller.registerCallback(sessionCallback);
                controllers.add(controller);
            }
        }
        // Removals are gathered first because removing from controllers while iterating it would
        // throw ConcurrentModificationException.
        List<MediaController> toClear = new ArrayList<>();
        for (MediaController controller : controllers) {
            if (!newControllers.contains(controller)) {
                controller.unregisterCallback(sessionCallback);
                toClear.add(controller);
            }
        }
        controllers.removeAll(toClear);
        // Newly added playing controllers get their current metadata at once instead of waiting
        // for a change.
        refreshPlayingMetadata();
    }


    public class RemoteControlBinder extends Binder {
    }

    public void onClientSessionEvent(String event, Bundle extras) {
    }


    @Override
    public void onDestroy() {
        stopSessionTracking();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Tracking is stopped before the framework handles the unbind.
        stopSessionTracking();
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind with this action gets the local binder; any other intent gets the notification
        // listener binding from the superclass.
        if ("app.weltalor.services.BROADCAST_ACTION_BIND_RC_CONTROL_SERVICE".equals(intent.getAction()))
            return binder;
        return super.onBind(intent);
    }

    @Override
    public void onListenerConnected() {
        // Only announces the connection; session tracking is not started here.
        WeltaLorApplication.context.sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_STATE_CHANGED"));
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        stopSessionTracking();
        super.onListenerDisconnected();
    }
}
