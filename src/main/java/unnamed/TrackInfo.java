package unnamed;

import android.graphics.Bitmap;

import java.util.Objects;

/**
 * One now-playing track as a media session reports it. trackId is the notification listener's
 * track counter at the time the track was seen, so a later track has a larger id.
 */
public final class TrackInfo {
    public final String artist;
    public final String title;
    public final String album;
    public final String artUri;
    public final Bitmap artwork;
    public long trackId;

    public TrackInfo(String artist, String title, String album, String artUri, Bitmap artwork) {
        this.artist = artist;
        this.title = title;
        this.album = album;
        this.artUri = artUri;
        this.artwork = artwork;
    }

    /**
     * Same artist, title, album and artwork URI; the artwork bitmap and the id are not compared.
     */
    public final boolean matches(TrackInfo other) {
        return other != null && Objects.equals(artist, other.artist) && Objects.equals(title, other.title)
                && Objects.equals(album, other.album) && Objects.equals(artUri, other.artUri);
    }
}
