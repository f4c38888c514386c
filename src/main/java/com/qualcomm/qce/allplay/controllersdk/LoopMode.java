package com.qualcomm.qce.allplay.controllersdk;

/**
 * Playback loop setting: off, repeat current item, or whole queue.
 */
public enum LoopMode {

    /**
     * No Loop mode
     */
    NONE,

    /**
     * Loop current item
     */
    ONE,

    /**
     * Loop the item queue
     */
    ALL;
}
