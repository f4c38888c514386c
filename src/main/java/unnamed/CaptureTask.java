package unnamed;

import io.sentry.IScope;
import io.sentry.ScopeCallback;
import io.sentry.Sentry;
import io.sentry.SentryLevel;
import io.sentry.protocol.SentryId;

/**
 * Sends a support request in a scope of its own and writes the event id into eventIds[0]. The
 * diagnostic_reason tag lets the event through even when automatic error reporting is off.
 */
public final class CaptureTask implements ScopeCallback {
    public final SupportRequestEvent report;
    public final SentryId[] eventIds;

    public CaptureTask(SupportRequestEvent report, SentryId[] eventIds) {
        this.report = report;
        this.eventIds = eventIds;
    }

    @Override
    public void run(IScope scope) {
        scope.setLevel(SentryLevel.INFO);
        scope.setTag("diagnostic_reason", report.reason);
        scope.setTag("diagnostic_source", report.source);
        scope.setTag("diagnostic_session_id", report.sessionId);
        scope.setExtra("diagnostic_logs", report.recentLogs);
        scope.setExtra("diagnostic_log_count", String.valueOf(report.recentLogsCount));
        eventIds[0] = Sentry.captureMessage("Support request " + report.sessionId, SentryLevel.INFO);
    }
}
