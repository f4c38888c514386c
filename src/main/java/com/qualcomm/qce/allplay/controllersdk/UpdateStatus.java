package com.qualcomm.qce.allplay.controllersdk;

/**
 * Update outcome; NONE means OPKG is not initialized, unlike UPDATE_NOT_NEEDED.
 */
public enum UpdateStatus {

    /**
     * Update OPKG is not initialized
     */
    NONE,

    /**
     * AllplayDevice is being updated
     */
    UPDATING,

    /**
     * Update is not needed
     */
    UPDATE_NOT_NEEDED,

    /**
     * Target endpoint is not available, or failure in package download/store, check logs
     */
    UPDATE_FAILED,

    /**
     * Battery is too low, device won't update
     */
    LOW_BATTERY,

    /**
     * Update successful
     */
    SUCCESSFUL
}
