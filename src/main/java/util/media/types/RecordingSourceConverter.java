package util.media.types;

/**
 * A player's content type is kept as an int, 1 + its position in NAMES (1 audio, 2 video,
 * 3 photo), and sent to the TV by its name.
 */
public final class RecordingSourceConverter {
    private static final String[] NAMES = {"audio", "video", "photo"};

    public static String toTypeName(int type) {
        return NAMES[type - 1];
    }
}
