package unnamed;

/**
 * The logcat entry LogcatParser is reading: continuation lines are appended to message until the
 * next header line completes it.
 */
public final class LogEntryBuilder {
    public final long timestamp;
    public final int pid;
    public final int tid;
    public final char level;
    public final String tag;
    public final StringBuilder message;

    public LogEntryBuilder(long timestamp, int pid, int tid, char level, String tag, String message) {
        this.timestamp = timestamp;
        this.pid = pid;
        this.tid = tid;
        this.level = level;
        this.tag = tag;
        this.message = new StringBuilder(message);
    }
}
