package app.sinks.sonos;

import unnamed.StreamServer;

/**
 * Stream server that getSinkClass in SonosSink returns for every Sonos sink.
 */
public class SonosSinkCatalog extends StreamServer {
}
