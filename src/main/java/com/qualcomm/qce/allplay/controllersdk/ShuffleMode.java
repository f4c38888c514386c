package com.qualcomm.qce.allplay.controllersdk;

/**
 * Order in which queued items play: listed order or random.
 */
public enum ShuffleMode {

    /**
     * Queued items are played in order
     */
    LINEAR,

    /**
     * Queued items are played in random order
     */
    SHUFFLE;
}
