package common.enums.util;

/**
 * The recording source is kept as an int, 1 + its position in NAMES (1 microphone, 2 RSC system
 * mode, 3 native capture), and stored in the preferences under its name.
 */
public final class RecordingSourceConverter {
    private static final String[] NAMES = {"MIC", "RSC", "NATIVE"};

    public static int app$weltalor$settings$RecordingSource$s$valueOf(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No enum constant app.weltalor.settings.RecordingSource." + name);
    }

    public static String toName(int source) {
        return NAMES[source - 1];
    }
}
