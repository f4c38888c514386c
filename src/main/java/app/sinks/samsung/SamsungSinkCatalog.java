package app.sinks.samsung;

import unnamed.StreamServer;

/**
 * Stream server that getSinkClass in SamsungSink returns for every Samsung sink.
 */
public class SamsungSinkCatalog extends StreamServer {
}
