package unnamed;

/**
 * The stream server that runs every Sonos sink.
 */
public final class SonosPlayer extends StreamServer {
}
