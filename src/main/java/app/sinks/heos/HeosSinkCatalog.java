package app.sinks.heos;

import unnamed.StreamServer;

/**
 * Stream server that getSinkClass in HeosStreamItem returns for every Heos sink.
 */
public class HeosSinkCatalog extends StreamServer {
}
