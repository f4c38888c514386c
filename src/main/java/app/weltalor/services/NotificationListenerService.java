/*
 * Follows active media sessions through notification-listener access and publishes the playing
 * track's metadata as a broadcast to this package. startTrackDetection registers for session
 * changes, and onActiveSessionsChanged keeps controllers in step with the active set. New
 * controllers get the shared controllerCallback and stale ones lose it; then controllers that are
 * playing feed their metadata to that callback. saveArtwork writes a bitmap to a PNG temp file
 * while hashing it. publishMetadata, holding stateLock, broadcasts a track only if it is still
 * current and differs from what was last sent. onDestroy sets destroyed under the same lock, so
 * publishes that arrive afterwards are dropped.
 */
package app.weltalor.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.weltalor.WeltaLorApplication;
import app.weltalor.util.CommonUtils;

import io.sentry.Sentry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.BroadcastHelper;
import unnamed.ListenerBinder;
import unnamed.MediaControllerCallback;
import unnamed.NamedThreadFactory;
import unnamed.SavedStateController;
import unnamed.TrackInfo;

public class NotificationListenerService extends android.service.notification.NotificationListenerService implements MediaSessionManager.OnActiveSessionsChangedListener {

    /**
     * Names this listener when asking for sessions; without notification access those calls throw
     * SecurityException.
     */
    public static final ComponentName serviceComponent = new ComponentName(WeltaLorApplication.getAppContext(), NotificationListenerService.class);
    /**
     * Guards destroyed, the track fields and artworkHash, which the worker and the service thread
     * both touch.
     */
    public final Object stateLock = new Object();
    /**
     * Volatile so other threads see the latest value; it is true only after registration
     * succeeded.
     */
    public static volatile boolean running = false;
    /**
     * One worker thread, so tasks run one at a time in the order submitted; onDestroy shuts it
     * down with shutdownNow.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));
    /**
     * Copy-on-write, so each loop here works on a snapshot while the list changes.
     */
    public final CopyOnWriteArrayList controllers = new CopyOnWriteArrayList<>();
    public final MediaControllerCallback controllerCallback = new MediaControllerCallback(this);
    public final ListenerBinder binder = new ListenerBinder(this);
    /**
     * Compared with a track's trackId to decide whether a publish is still current.
     */
    public long currentTrackId;
    public TrackInfo lastSeenTrack;
    public boolean destroyed;
    /**
     * Last track broadcast, or its copy built when uri is true; used to skip repeats.
     */
    public TrackInfo publishedTrack;
    /**
     * Cleared by publishMetadata only when the finishing call carries this same object.
     */
    public TrackInfo pendingTrack;
    /**
     * SHA-256 of the last broadcast artwork, or null if none was sent.
     */
    public byte[] artworkHash;
    public boolean listenerConnected;
    /**
     * The track the artwork worker is preparing, and whether a worker is queued or running; both
     * are guarded by stateLock.
     */
    public TrackInfo currentState;
    public boolean processing;

    /**
     * Returns null instead of throwing for a recycled bitmap. If compression fails with
     * IOException or RuntimeException, the temp file is deleted and the error is rethrown.
     */
    public static SavedStateController saveArtwork(Bitmap bitmap) throws IOException {
        if (bitmap.isRecycled()) {
            Sentry.addBreadcrumb("Artwork bitmap is recycled");
            return null;
        }
        File targetFile = File.createTempFile("artwork", null, WeltaLorApplication.getAppContext().getCacheDir());
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The digest stream hashes bytes as they go to the file, so the hash covers exactly
            // the PNG written. Closing the stream before digest() is read completes the data.
            try (OutputStream output = new java.security.DigestOutputStream(new FileOutputStream(targetFile), digest)) {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                    throw new IOException("Artwork bitmap could not be compressed");
                }
            }
            // The file becomes first and the hash second, the fields publishMetadata reads.
            return new SavedStateController(targetFile, digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("Artwork digest is unavailable", e);
        } catch (IOException | RuntimeException e) {
            targetFile.delete();
            throw e;
        }
    }

    /**
     * A track passes if its trackId equals currentTrackId, or else if it matches lastSeenTrack.
     * For example, with currentTrackId 7, a track with id 6 and a null lastSeenTrack is dropped.
     */
    public final void publishMetadata(TrackInfo track, SavedStateController artwork, boolean uri) {
        synchronized (stateLock) {
            try {
                if (destroyed) {
                    return;
                }
                boolean relevant = currentTrackId != track.trackId;
                if (relevant) {
                    relevant = lastSeenTrack != null && track.matches(lastSeenTrack);
                } else {
                    relevant = true;
                }
                if (!relevant) {
                    return;
                }

                // Arrays.equals treats two null hashes as equal, so a repeat of the same track
                // without artwork is also skipped.
                byte[] artworkHash = artwork == null ? null : artwork.second;
                // When uri is true, the stored copy keeps artist, title, album and artUri and
                // passes null as the last argument.
                TrackInfo publishedTrack = uri ? new TrackInfo(track.artist, track.title, track.album, track.artUri, null) : track;
                // Nothing is broadcast for a repeat, but the stored track is still replaced with
                // the new object.
                if (track.matches(this.publishedTrack) && Arrays.equals(artworkHash, this.artworkHash)) {
                    this.publishedTrack = publishedTrack;
                    return;
                }

                Intent intent = new Intent("app.weltalor.services.BROADCAST_ACTION_UPDATE_META_DATA");
                intent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
                intent.putExtra("android.media.metadata.ARTIST", track.artist);
                intent.putExtra("android.media.metadata.TITLE", track.title);
                intent.putExtra("android.media.metadata.ALBUM", track.album);
                if (artwork != null) {
                    // Only the temp file's name goes in the extra, not its path.
                    intent.putExtra("app.weltalor.metadata.ALBUM_ART_TEMP_FILE",
                            artwork.first.getName());
                }
                if (track.artUri != null) {
                    intent.putExtra("android.media.metadata.ALBUM_ART_URI", track.artUri);
                }
                // Published state and the consumed flag change only after sendBroadcast returns.
                // If it throws, the old state stays, so the same track is sent again next time.
                try {
                    WeltaLorApplication.getAppContext().sendBroadcast(intent);
                    this.publishedTrack = publishedTrack;
                    this.artworkHash = artworkHash;
                    if (artwork != null) {
                        artwork.consumed = true;
                    }
                } catch (RuntimeException e2) {
                    CommonUtils.log(Log.WARN, "Failed to publish media metadata", e2);
                }
            } finally {
                // Runs on every return path. The identity check leaves a different pending track
                // in place.
                if (pendingTrack == track) {
                    pendingTrack = null;
                }
            }
        }
    }

    /**
     * Removes the listener and every controller callback, empties the list and clears running. It
     * then announces the access-state change so observers read running again. It is also called
     * when nothing is registered.
     */
    public final void stopTrackDetection() {
        CommonUtils.log(Log.DEBUG, "Disabling track-details detection..", null);
        ((MediaSessionManager) WeltaLorApplication.getAppContext().getSystemService(Context.MEDIA_SESSION_SERVICE)).removeOnActiveSessionsChangedListener(this);
        for (Object controllerObject : controllers) {
            ((MediaController) controllerObject).unregisterCallback(controllerCallback);
        }
        controllers.clear();
        running = false;
        Intent accessIntent = new Intent("app.weltalor.services.BROADCAST_ACTION_NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED");
        BroadcastHelper.send(accessIntent, accessIntent);
    }

    /**
     * Registers for the active media sessions and feeds in those already active, as the listener
     * reports only later changes. Without notification access this throws SecurityException and
     * running stays false. Detection is stopped first, so a repeated start never registers twice.
     */
    public final void startTrackDetection() {
        stopTrackDetection();
        CommonUtils.log(Log.DEBUG, "Enabling track-details detection..", null);
        MediaSessionManager manager = (MediaSessionManager) WeltaLorApplication.getAppContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
        try {
            manager.addOnActiveSessionsChangedListener(this, serviceComponent);
            onActiveSessionsChanged(manager.getActiveSessions(serviceComponent));
            running = true;
        } catch (SecurityException e) {
            CommonUtils.log(Log.WARN, "Notification access is not granted!", e);
        }
        // Sent whether or not access was granted, so observers learn the result either way.
        Intent accessIntent = new Intent("app.weltalor.services.BROADCAST_ACTION_NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED");
        BroadcastHelper.send(accessIntent, accessIntent);
    }

    /**
     * Only controllers in STATE_PLAYING are passed on; one with a null or other state is skipped.
     */
    public final void refreshPlaybackMetadata() {
        for (Object controllerObject : controllers) {
            MediaController controller = (MediaController) controllerObject;
            PlaybackState playbackState = controller.getPlaybackState();
            if (playbackState != null && playbackState.getState() == PlaybackState.STATE_PLAYING) {
                controllerCallback.onMetadataChanged(controller.getMetadata());
            }
        }
    }

    /**
     * Diffs held controllers against the new set. With [A, B] held and [B, C] reported, C is
     * registered and added, A is unregistered and removed, and B is left alone, giving [B, C].
     */
    @Override
    public final void onActiveSessionsChanged(List controllers) {
        for (Iterator iterator = controllers.iterator(); iterator.hasNext(); ) {
            Object element = iterator.next();
            if (!this.controllers.contains(element)) {
                CommonUtils.log(Log.DEBUG, "Registering callback on new MediaController!", null);
                MediaController controller = (MediaController) element;
                // Callbacks are delivered on the main thread.
                controller.registerCallback(controllerCallback, new Handler(Looper.getMainLooper()));
                this.controllers.add(controller);
            }
        }

        // Stale controllers are collected first and removed in one removeAll after the loop.
        List staleControllers = new ArrayList();
        for (Object element : this.controllers) {
            if (!controllers.contains(element)) {
                CommonUtils.log(Log.DEBUG, "Removing obsolete MediaController!", null);
                MediaController controller = (MediaController) element;
                controller.unregisterCallback(controllerCallback);
                staleControllers.add(controller);
            }
        }
        this.controllers.removeAll(staleControllers);
        refreshPlaybackMetadata();
    }

    /**
     * The local binder answers only the custom bind action; every other intent goes to the base
     * class so the listener binding still works.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        if (intent.getAction().equals("app.weltalor.services.BROADCAST_ACTION_BIND_NOTIFICATION_LISTENER_SERVICE")) {
            return binder;
        }
        return super.onBind(intent);
    }

    /**
     * State is cleared under stateLock, so a publish running now either finishes first or then
     * sees destroyed. After that, queued artwork work is dropped and detection stops.
     */
    @Override
    public final void onDestroy() {
        synchronized (stateLock) {
            destroyed = true;
            lastSeenTrack = null;
            publishedTrack = null;
            artworkHash = null;
        }
        executor.shutdownNow();
        stopTrackDetection();
        super.onDestroy();
    }

    /**
     * Announces the state change only; it does not start detection.
     */
    @Override
    public final void onListenerConnected() {
        Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_STATE_CHANGED");
        intent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
        WeltaLorApplication.getAppContext().sendBroadcast(intent);
        CommonUtils.log(Log.DEBUG, "NotificationListener has been connected..", null);
        super.onListenerConnected();
    }

    @Override
    public final void onListenerDisconnected() {
        // Session access depends on the listener connection, so detection is stopped when it goes
        // away.
        stopTrackDetection();
        CommonUtils.log(Log.DEBUG, "NotificationListener has been disconnected..", null);
        super.onListenerDisconnected();
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        stopTrackDetection();
        return super.onUnbind(intent);
    }
}
