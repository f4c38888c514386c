package unnamed;

/**
 * The AirPlay 2 stream endpoint of one device that took a TCP connection in the reachability
 * check, under the device id it was registered for.
 */
public final class SinkRecord {
    public final String host;
    public final int port;
    public String deviceId;

    public SinkRecord(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Marks the sink as the reachable device, so AirPlaySink.isConnectedDevice holds for it.
     */
    public void attach(AirPlaySink sink) {
        sink.connectedAddress = deviceId;
    }
}
