package app.sinks.heos;

import app.weltalor.sink.base.StreamTransport;

/**
 * Transport that getManagerClass in HeosSink returns for every Heos sink.
 */
public class HeosSinkCatalog extends StreamTransport<HeosSink> {
}
