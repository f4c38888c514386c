package app.sink.dlna;

import app.weltalor.sink.base.StreamTransport;

/**
 * Transport for DLNA sinks. The empty body adds nothing to StreamTransport.
 */
public class DlnaSinkFactory extends StreamTransport<DlnaSink> {

}
