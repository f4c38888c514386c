/*
 * Stream transport that manages RokuSink instances.
 */
package app.sinks.roku;

import app.weltalor.sink.base.StreamTransport;

public class RokuSinkCatalog extends StreamTransport<RokuSink> {
}
