package unnamed;

/**
 * One track's artwork download for MetadataReceiver; requestId is the receiver's request count
 * when it was last asked for, so a result for an older request can be told apart.
 */
public final class ArtworkRequest {
    public final String artist;
    public final String title;
    public final String album;
    public final String artUri;
    public final String key;
    public long requestId;

    public ArtworkRequest(String artist, String title, String album, String artUri, String key, long requestId) {
        this.artist = artist;
        this.title = title;
        this.album = album;
        this.artUri = artUri;
        this.key = key;
        this.requestId = requestId;
    }
}
