package com.qualcomm.qce.allplay.controllersdk;

/**
 * Link state between the Controller and its AllPlay Player. Three constants are failures and
 * WIFI_OFF is a separate cause. Declaration order sets ordinal() and compareTo, so add new
 * constants at the end.
 */
public enum ConnectionState {

    /**
     * The Controller is disconnected from its AllPlay Player
     */
    DISCONNECTED,

    /**
     * The Controller is trying to connect to its AllPlay Player
     */
    CONNECTING,

    /**
     * The Controller is connected to its AllPlay Player
     */
    CONNECTED,

    /**
     * There was an error trying to connecting the Controller to its AllPlay Player. Possible reasons for this error could be that the Controller couldn't open a session with the AllPlay Player or that the AllPlay Player didn't respond to a session set up request. For Android devices, this error may be caused by poor Wi-Fi reception.
     */
    CONNECTING_ERROR,

    /**
     * Since the Controller wasn't able to connect to its AllPlay Player in a reasonable time, please retry.
     */
    CONNECTING_TIMEOUT,

    /**
     * The controller is disconnected because the Wi-Fi is turned OFF
     */
    WIFI_OFF,

    /**
     * The Controller failed to discover the device which it is trying to connect to.
     */
    DISCOVERING_DEVICE_TIMEOUT,
}
