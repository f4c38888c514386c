package app.weltalor.sink.firetv;

import unnamed.StreamServer;

/**
 * Stream server for FireTvSink. All its behavior comes from StreamServer.
 */
public class FireTvConnection extends StreamServer {
}
