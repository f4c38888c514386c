package unnamed;

/**
 * Supplies the anchor at which a session starts playback; a stereo pair's barrier makes every
 * member wait for the shared one.
 */
public interface SyncCallback {
    SyncPoint awaitAnchor();
}
