package unnamed;

/**
 * What a manual support request sends to Sentry: why and from where it was asked for, the session it
 * belongs to and the recent log lines.
 */
public final class SupportRequestEvent {
    public final String reason;
    public final String source;
    public final String sessionId;
    public final String recentLogs;
    public final int recentLogsCount;

    public SupportRequestEvent(String reason, String source, String sessionId, String recentLogs, int recentLogsCount) {
        this.reason = reason;
        this.source = source;
        this.sessionId = sessionId;
        this.recentLogs = recentLogs;
        this.recentLogsCount = recentLogsCount;
    }
}
