package unnamed;

/**
 * The stream server that runs every HEOS sink.
 */
public final class HeosStreamSink extends StreamServer {
}
