package com.qualcomm.qce.allplay.controllersdk;

/**
 * Steps of sending Wi-Fi credentials to a player through its Soft AP. CONNECTING_ERROR,
 * CONNECTING_TIMEOUT and WIFI_OFF reuse ConnectionState constant names but belong to a separate
 * type. A stored name alone therefore does not show which enum it came from.
 */
public enum OnboardingState {
    /**
     * The player is not onboarded.
     */
    NOT_ONBOARDED,

    /**
     * The Controller is trying to connect to the Soft AP
     */
    SENDING_CREDENTIAL,

    /**
     * There was an error trying to send the SSID and passphrase to the player.
     * Possible reasons for this error could be that the Controller couldn't open a session with the Soft AP.
     * For Android devices, this error may be caused by poor Wi-Fi reception.
     */
    SENDING_ERROR,

    /**
     * The credential has been sent to the player and the Play is pending connection to the router
     */
    CONFIGURED,

    /**
     *The Controller is trying to connect its wireless interface to the router
     */
    CONNECTING_TO_NETWORK,

    /**
     * There was an error trying to connect the Controller to the router
     */
    CONNECTING_ERROR,

    /**
     * Since the Controller wasn't able to connect in a reasonable time, please retry
     */
    CONNECTING_TIMEOUT,

    /**
     * The Controller source cannot listen to UDP broadcasts since Wi-Fi is turned OFF
     */
    WIFI_OFF,

    /**
     * The Controller has sent the credentials to the Soft AP and is waiting for the player to respond
     */
    WAITING_FOR_DEVICE,

    /**
     * The Controller has sent the credential and DID not hear back from the player in a reasonable time
     */
    WAITING_TIMEOUT,

    /**
     * The player has onboarded completely.
     */
    ONBOARDED;
}
