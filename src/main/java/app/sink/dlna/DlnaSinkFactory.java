package app.sink.dlna;

import unnamed.StreamServer;

/**
 * Stream server for DLNA sinks. The empty body adds nothing to StreamServer.
 */
public class DlnaSinkFactory extends StreamServer {

}
