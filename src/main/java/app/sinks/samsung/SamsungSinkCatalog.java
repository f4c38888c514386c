package app.sinks.samsung;

import app.weltalor.sink.base.StreamTransport;

/**
 * Transport that getManagerClass in SamsungSink returns for every Samsung sink.
 */
public class SamsungSinkCatalog extends StreamTransport<SamsungSink> {
}
