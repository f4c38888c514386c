package unnamed;

import java.util.logging.Logger;

public abstract class LoggerHolder {
    public static final int NONE = 0;

    static {
        // Only obtains the logger for this class name; the result is not stored.
        Logger.getLogger(LoggerHolder.class.getName());
    }
}
