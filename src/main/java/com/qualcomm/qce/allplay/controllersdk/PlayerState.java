package com.qualcomm.qce.allplay.controllersdk;

/**
 * Playback states of a Player; only PAUSED is described as resumable.
 */
public enum PlayerState {

    /**
     * The Player is stopped and idle
     */
    STOPPED,

    /**
     * The Player is playing media files
     */
    PLAYING,

    /**
     * The Player changed playing state or playing media file
     */
    TRANSITIONING,

    /**
     * The playing has been stopped temporarily, and can be resumed any time.
     */
    PAUSED,

    /**
     * The Player is buffering.
     */
    BUFFERING;
}
