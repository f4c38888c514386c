package unnamed;

/** The state of a sink (SinkDevice) and of its connection. */
public enum ConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    DISCONNECTING,
    ERROR
}
