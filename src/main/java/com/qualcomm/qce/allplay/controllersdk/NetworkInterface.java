package com.qualcomm.qce.allplay.controllersdk;

/**
 * Which network link is available; NONE means neither one is.
 */
public enum NetworkInterface {

    /**
     * None of WiFi or Ethernet is available
     */
    NONE,

    /**
     * WiFi is available
     */
    WIFI,

    /**
     * Ethernet is available
     */
    ETHERNET
}
