package app.weltalor.sink.firetv;

import app.weltalor.sink.base.StreamTransport;

/**
 * Stream transport for FireTvSink. All its behavior comes from StreamTransport.
 */
public class FireTvConnection extends StreamTransport<FireTvSink> {
}
