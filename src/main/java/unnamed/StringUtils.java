package unnamed;

/**
 * Names of the AirPlay settings that are kept as ints, as the receiver list's log shows them.
 */
public final class StringUtils {
    /**
     * 1 AUTO, 2 RAOP, 3 AIRPLAY2: the names AirPlaySink.getPreferredTransport reads back.
     */
    public static String transportName(int transport) {
        switch (transport) {
            case 1:
                return "AUTO";
            case 2:
                return "RAOP";
            case 3:
                return "AIRPLAY2";
            default:
                return "null";
        }
    }

    /**
     * AirPlayMode.type: 1 lets everyone in, 2 only home members, 3 another restriction.
     */
    public static String modeName(int type) {
        switch (type) {
            case 1:
                return "EVERYONE";
            case 2:
                return "HOME_MEMBERS";
            case 3:
                return "UNKNOWN";
            default:
                return "null";
        }
    }
}
