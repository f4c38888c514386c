package unnamed;

/**
 * The stream server that runs every Chromecast sink.
 */
public final class ChromecastSinkType extends StreamServer {
}
