package app.sinks.sonos;

import app.weltalor.sink.base.StreamTransport;

/**
 * Transport that getManagerClass in SonosSink returns for every Sonos sink.
 */
public class SonosSinkCatalog extends StreamTransport<SonosSink> {
}
