package unnamed;

/**
 * One logcat line (threadtime format) with its continuation lines, as LogcatParser reads it.
 */
public final class LogEntry {
    public final long timestamp;
    public final int pid;
    public final int tid;
    public final char priority;
    public final String tag;
    public final String message;

    public LogEntry(long timestamp, int pid, int tid, char priority, String tag, String message) {
        this.timestamp = timestamp;
        this.pid = pid;
        this.tid = tid;
        this.priority = priority;
        this.tag = tag;
        this.message = message;
    }
}
