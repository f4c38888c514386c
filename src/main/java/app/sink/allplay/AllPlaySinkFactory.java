/*
 * Transport type for AllPlay sinks, returned by AllPlaySink.getManagerClass.
 */
package app.sink.allplay;

import app.weltalor.sink.base.StreamTransport;

public class AllPlaySinkFactory extends StreamTransport<AllPlaySink> {

}
