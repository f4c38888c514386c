package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.PlaybackState;

import app.weltalor.services.NotificationListenerService;

/**
 * Callback on every tracked media controller. Each metadata change becomes a TrackInfo with the
 * next track id; it replaces any pending track, and one artwork worker at a time publishes the
 * pending tracks on the service's executor.
 */
public final class MediaControllerCallback extends MediaController.Callback {
    public final NotificationListenerService service;

    public MediaControllerCallback(NotificationListenerService service) {
        this.service = service;
    }

    @Override
    public final void onMetadataChanged(MediaMetadata metadata) {
        if (metadata == null) {
            return;
        }
        Bitmap artwork = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        if (artwork == null) {
            artwork = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
        }
        String artUri = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);
        if (artUri == null) {
            artUri = metadata.getString(MediaMetadata.METADATA_KEY_ART_URI);
        }
        TrackInfo track = new TrackInfo(metadata.getString(MediaMetadata.METADATA_KEY_ARTIST),
                metadata.getString(MediaMetadata.METADATA_KEY_TITLE),
                metadata.getString(MediaMetadata.METADATA_KEY_ALBUM), artUri, artwork);
        synchronized (service.stateLock) {
            if (service.destroyed) {
                return;
            }
            track.trackId = ++service.currentTrackId;
            service.lastSeenTrack = track;
            service.pendingTrack = track;
            // A running worker takes the new pending track itself.
            if (service.processing) {
                return;
            }
            service.processing = true;
        }
        service.executor.execute(new DispatchRunnable(22, service));
    }

    /**
     * A session that starts playing pushes its current metadata again.
     */
    @Override
    public final void onPlaybackStateChanged(PlaybackState state) {
        if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
            service.refreshPlaybackMetadata();
        }
    }
}
