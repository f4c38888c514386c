package app.sink.chromecast;

import app.weltalor.sink.base.StreamTransport;
import app.weltalor.sinks.chromecast.ChromecastSink;

/**
 * Transport for Chromecast sinks. The empty body adds nothing to StreamTransport.
 */
public class ChromecastSinkFactory extends StreamTransport<ChromecastSink> {

}
