/*
 * Lists the control commands DacpServer parses from the uppercased request-path segment.
 */
package app.dalnenor.raop;

public enum RemoteCommand {
    BEGINFF,
    BEGINREW,
    MUTETOGGLE,
    NEXTITEM,
    PREVITEM,
    PAUSE,
    PLAYPAUSE,
    PLAY,
    STOP,
    PLAYRESUME,
    SHUFFLE_SONGS,
    VOLUMEDOWN,
    VOLUMEUP,
    RESTARTITEM,
    SETPROPERTY
}
