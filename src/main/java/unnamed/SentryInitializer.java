package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import io.sentry.Sentry;

import java.util.ArrayDeque;
import java.util.UUID;

/**
 * Crash-reporting state of the process: the settings read before Sentry starts, whether it
 * started, the session id of support requests and the latest log lines sent with them.
 */
public final class SentryInitializer {
    /**
     * Guards changes of the automatic error reporting setting.
     */
    public static final Object lock = new Object();
    public static final Object logLock = new Object();
    /**
     * The latest log lines, oldest first, at most MAX_LOGS; guarded by logLock.
     */
    public static final ArrayDeque<String> recentLogs = new ArrayDeque<>();
    public static final int MAX_LOGS = 500;
    /**
     * Reads this app's own logcat lines for the breadcrumbs of an event.
     */
    public static final LogcatParser logcatParser = new LogcatParser(Process.myUid());

    public static SharedPreferences settings;
    public static boolean sentryEnabled;
    public static volatile boolean initialized;
    /**
     * Shows the AirPlay 2 PTP timing option in the settings; nothing turns it on yet.
     */
    public static boolean ptpTimingSupported;
    private static String sessionId;

    /**
     * The application's preferences, read before WeltaLorApplication.preferences is set.
     */
    public static SharedPreferences loadSettings(Context context) {
        return context.getSharedPreferences("WeltaLorApplicationPreferences", Context.MODE_PRIVATE);
    }

    /**
     * A string meta-data value of the application's manifest entry, or null.
     */
    public static String readValue(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Marks Sentry as started when it was, and tags its events with this session's id.
     */
    public static void afterInitialization(Context context) {
        initialized = sentryEnabled;
        if (initialized) {
            Sentry.setTag("session_id", getSessionId());
        }
    }

    public static synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public static void addLog(String line) {
        synchronized (logLock) {
            recentLogs.addLast(line);
            if (recentLogs.size() > MAX_LOGS) {
                recentLogs.removeFirst();
            }
        }
    }

    public static String getRecentLogs() {
        synchronized (logLock) {
            return String.join("\n", recentLogs);
        }
    }

    /**
     * Keeps a log message to one line of at most 1000 characters.
     */
    public static String sanitize(String message) {
        if (message == null) {
            return null;
        }
        String line = message.replace('\r', ' ').replace('\n', ' ');
        return line.length() > 1000 ? line.substring(0, 1000) : line;
    }
}
