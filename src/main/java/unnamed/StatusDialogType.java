package unnamed;

/**
 * The status dialog a sink's state calls for in the receiver list.
 */
public enum StatusDialogType {
    RECONNECT,
    CONNECTING,
    DISCONNECTING,
    FINAL_ERROR
}
