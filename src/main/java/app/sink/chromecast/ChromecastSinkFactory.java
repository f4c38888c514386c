package app.sink.chromecast;

import unnamed.StreamServer;

/**
 * Stream server for Chromecast sinks. The empty body adds nothing to StreamServer.
 */
public class ChromecastSinkFactory extends StreamServer {

}
