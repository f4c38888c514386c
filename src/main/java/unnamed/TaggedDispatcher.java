package unnamed;

import android.content.Context;
import android.text.TextUtils;

import app.weltalor.WeltaLorApplication;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.sentry.Breadcrumb;
import io.sentry.Hint;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * One dispatcher class serves many callbacks. `kind` picks the behaviour, and `target` must have
 * the type that kind casts it to, or a ClassCastException follows.
 */
public final class TaggedDispatcher implements SyncCallback, MaterialDialog.SingleButtonCallback,
        SentryOptions.BeforeSendCallback {
    public final int kind;
    public final Object target;

    public TaggedDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /*
     * a() and b() were Sentry's own callbacks (the feedback shake listener and scope callbacks of
     * session replay, frame metrics and gestures, merged here by R8). No built code constructs their
     * kinds and the served Sentry jar holds its own, so their code stays out of the build:

    @Override
    public void a() {
        FeedbackShakeIntegration integration = (FeedbackShakeIntegration) this.target;
        Reference activityRef = integration.k;
        Activity activity = activityRef != null ? (Activity) activityRef.get() : null;
        // A null flag is treated the same as false.
        Boolean suppressed = io.sentry.android.core.g0.l.k;
        if (activity != null && integration.j != null && !integration.l && !Boolean.TRUE.equals(suppressed)) {
            // This runs only while the activity is still referenced and the integration's checks
            // pass.
            activity.runOnUiThread(new DispatchTask(integration, 13, activity));
        }
    }

    @Override
    public void b(io.sentry.a1 scope) {
        switch (kind) {
            case 16:
                io.sentry.android.replay.capture.h captureStrategy = (io.sentry.android.replay.capture.h) target;
                scope.n(captureStrategy.d());
                break;
            case 10:
                io.sentry.m1 source = (io.sentry.m1) target;
                scope.y(new CrashReportHook(source, 9, scope));
                break;
            case 15:
                io.sentry.android.core.internal.gestures.f gestureListener =
                        (io.sentry.android.core.internal.gestures.f) target;
                scope.y(new CrashReportHook(gestureListener, 14, scope));
                break;
            case 13:
                AtomicBoolean atomicBoolean = (AtomicBoolean) target;
                io.sentry.u6 frozenFrame = scope.C();
                if (frozenFrame != null && frozenFrame.c() != null) {
                    atomicBoolean.set(true);
                    break;
                }
                break;
            // Every kind not listed here, including those other than 16, 10, 15, 13 and 12, ends
            // up in this branch. The later `case 12` still matches 12 despite its position.
            default:
                io.sentry.android.replay.capture.p strategy = (io.sentry.android.replay.capture.p) target;
                scope.n(strategy.d());
                String screen = scope.w();
                String screenName = screen != null ? StringTransforms.normalize(screen) : null;
                io.sentry.android.replay.capture.b screenProperty = strategy.l;
                Object propertyRef = io.sentry.android.replay.capture.d.q[2];
                // getAndSet swaps atomically, so exactly one caller sees the old value. A change
                // is reported only when the normalized screen name actually differs.
                Object previous = screenProperty.a.getAndSet(screenName);
                if (!EqualityChecks.areEqual(previous, screenName)) {
                    io.sentry.android.replay.capture.a change =
                            new io.sentry.android.replay.capture.a(previous, screenName, screenProperty.c, 3);
                    io.sentry.android.replay.capture.d owner = screenProperty.b;
                    SentryOptions options = owner.a_2;
                    // When the thread checker reports true, the change runs on the background
                    // executor. Otherwise it runs inline, and a failure is logged instead of
                    // thrown.
                    if (options.getThreadChecker().c()) {
                        ((ScheduledExecutorService) owner.e.getValue())
                                .submit(new io.sentry.android.replay.util.h(new io.sentry.k2(6, change),
                                        "CaptureStrategy.runInBackground"));
                    } else {
                        try {
                            change.a();
                        } catch (Throwable e) {
                            options.getLogger()
                                    .m(SentryLevel.ERROR, "Failed to execute task CaptureStrategy.runInBackground", e);
                        }
                    }
                }
                break;
            case 12:
                AtomicLong atomicLong = ((io.sentry.android.core.x0) target).h;
                // Zero means unset, so the first frame time is recorded once and never
                // overwritten.
                if (atomicLong.get() == 0) {
                    io.sentry.u6 frozenFrame2 = scope.C();
                    if (frozenFrame2 != null && frozenFrame2.c() != null) {
                        atomicLong.set(frozenFrame2.c().getTime());
                        break;
                    }
                }
                break;
        }
    }
    */

    @Override
    public SyncPoint awaitAnchor() {
        return (SyncPoint) target;
    }

    /**
     * Sentry's beforeSend for the application (target).
     */
    @Override
    public SentryEvent execute(SentryEvent event, Hint hint) {
        Context context = (WeltaLorApplication) this.target;
        // DEBUG events are dropped, because the method returns null. An event tagged with a
        // non-empty diagnostic_reason is kept even when automatic reporting is switched off. The
        // preference defaults to enabled.
        if (event.getLevel() != SentryLevel.DEBUG) {
            Map tags = event.getTags();
            boolean empty = TextUtils.isEmpty(tags != null ? (String) tags.get("diagnostic_reason") : null);
            if (!empty || context.getSharedPreferences("WeltaLorApplicationPreferences", 0)
                    .getBoolean("automatic_error_reporting_enabled", true)) {
                List breadcrumbs = event.getBreadcrumbs();
                LogcatParser reader = SentryInitializer.logcatParser;
                List entries;
                try {
                    entries = LogcatParser.parseLogLines(LogcatParser.readLogcat(LogcatParser.buildLogcatCommand(reader.uid)),
                            System.currentTimeMillis());
                } catch (IOException | InterruptedException | TimeoutException e) {
                    // Restore the interrupt flag that was cleared by the caught exception. Any
                    // logcat failure falls back to no entries.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    entries = Collections.EMPTY_LIST;
                }
                ArrayList merged = new ArrayList<>();
                if (breadcrumbs != null) {
                    for (Breadcrumb crumb : (List<Breadcrumb>) breadcrumbs) {
                        // Only "log" and "log.android" breadcrumbs survive. Every other category
                        // is discarded from the event.
                        if (crumb == null || !"log".equals(crumb.getCategory()) && !"log.android".equals(crumb.getCategory())) {
                            continue;
                        }
                        merged.add(crumb);
                    }
                }
                if (entries != null) {
                    for (LogEntry entry : (List<LogEntry>) entries) {
                        Breadcrumb crumb = new Breadcrumb(entry.timestamp);
                        crumb.setCategory("log.android");
                        char priority = entry.priority;
                        SentryLevel level;
                        if (priority != 'A') {
                            if (priority == 'I') {
                                level = SentryLevel.INFO;
                            } else if (priority == 'W') {
                                level = SentryLevel.WARNING;
                            } else if (priority != 'E' && priority != 'F') {
                                level = SentryLevel.DEBUG;
                            } else {
                                level = SentryLevel.ERROR;
                            }
                        } else {
                            level = SentryLevel.ERROR;
                        }
                        crumb.setLevel(level);
                        crumb.setMessage(SentryInitializer.sanitize(entry.message));
                        crumb.setData("tag", entry.tag);
                        crumb.setData("pid", entry.pid);
                        crumb.setData("tid", entry.tid);
                        String message = crumb.getMessage();
                        String stripped = "";
                        if (message != null) {
                            // This drops a leading "(...):" prefix and the whitespace after it.
                            // For example, "(Main.java:12): started" becomes "started".
                            stripped = message.replaceFirst("^\\([^\\r\\n)]*\\):\\s*", "");
                        }
                        // look for a "log" breadcrumb that already carries this line
                        int index = merged.size() - 1;
                        // Scan from the newest entry backwards. A match needs the same level,
                        // timestamps within 1500 ms and an equal stripped message. Only the latest
                        // match is replaced by the logcat copy.
                        while (true) {
                            if (index < 0) {
                                index = -1;
                                break;
                            }
                            Breadcrumb other = (Breadcrumb) merged.get(index);
                            if ("log".equals(other.getCategory()) && other.getLevel() == crumb.getLevel()
                                    && Math.abs(other.getTimestamp().getTime() - crumb.getTimestamp().getTime()) <= 1500L) {
                                String otherMessage = other.getMessage();
                                String otherStripped = "";
                                if (otherMessage != null) {
                                    otherStripped = otherMessage.replaceFirst("^\\([^\\r\\n)]*\\):\\s*", "");
                                }
                                if (stripped.equals(otherStripped)) {
                                    break;
                                }
                            }
                            index--;
                        }
                        if (index >= 0) {
                            merged.remove(index);
                        }
                        merged.add(crumb);
                    }
                }
                merged.sort(Comparator.comparing(Breadcrumb::getTimestamp));
                // After sorting, keep only the last 2000 entries. For example, 2500 merged entries
                // keep indices 500 to 2499.
                ArrayList trimmed = merged.size() > 2000
                        ? new ArrayList<>(merged.subList(merged.size() - 2000, merged.size())) : merged;
                event.setBreadcrumbs(new ArrayList<>(trimmed));
                if (!empty) {
                    String logs = SentryInitializer.getRecentLogs();
                    event.setExtra("diagnostic_logs", logs);
                    int size;
                    // The size is read under the same lock that guards the entry list.
                    synchronized (SentryInitializer.logLock) {
                        size = SentryInitializer.recentLogs.size();
                    }
                    event.setExtra("diagnostic_log_count", String.valueOf(size));
                }
                return event;
            }
        }
        // Returning null discards the event.
        return null;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (kind) {
            case 2:
                // The menu is refreshed only while a host is attached.
                MainActivityCallback host = (MainActivityCallback) ((AuthState) target).listener;
                if (host != null) {
                    host.activity.invalidateOptionsMenu();
                    break;
                }
                break;
            case 7:
                ((DispatchTask) target).run();
                break;
            default:
                SinksFragment.onFinalErrorHandled((SinkDevice) target);
                break;
        }
    }

    /*
     * f() and g() were Sentry's own (lazy providers of the scope cache, serializer and frame metrics,
     * and a scope callback, merged here by R8). No built code constructs their kinds and the served
     * Sentry jar holds its own, so their code stays out of the build:

    @Override
    public Object f() {
        switch (kind) {
            case 19:
                io.sentry.cache.g scopeCache = (io.sentry.cache.g) target;
                SentryOptions options = scopeCache.a_2;
                File cacheDir = io.sentry.cache.a.b(options, ".scope-cache");
                io.sentry.cache.tape.f queue;
                // Without a cache dir, a plain tape.b is returned instead of a file-backed queue.
                if (cacheDir == null) {
                    options.getLogger().h(SentryLevel.INFO, "Cache dir is not set, cannot store in scope cache");
                    queue = new io.sentry.cache.tape.b();
                } else {
                    File breadcrumbsFile = new File(cacheDir, "breadcrumbs.json");
                    io.sentry.cache.tape.j queueFile;
                    try {
                        int maxBreadcrumbs = options.getMaxBreadcrumbs();
                        RandomAccessFile randomAccessFile = io.sentry.cache.tape.j.e(breadcrumbsFile);
                        try {
                            queueFile = new io.sentry.cache.tape.j(breadcrumbsFile, randomAccessFile, maxBreadcrumbs);
                        } catch (Throwable e) {
                            // Close the file handle if the queue cannot be built on it, then
                            // rethrow.
                            randomAccessFile.close();
                            throw e;
                        }
                    } catch (IOException e) {
                        try {
                            // On any IOException, delete the file and try once more with a fresh
                            // one. If that also fails, log it and fall back to a tape.b.
                            breadcrumbsFile.delete();
                            int maxBreadcrumbs2 = options.getMaxBreadcrumbs();
                            RandomAccessFile randomAccessFile2 = io.sentry.cache.tape.j.e(breadcrumbsFile);
                            try {
                                queueFile = new io.sentry.cache.tape.j(breadcrumbsFile, randomAccessFile2,
                                        maxBreadcrumbs2);
                            } catch (Throwable e2) {
                                randomAccessFile2.close();
                                throw e2;
                            }
                        } catch (IOException e2) {
                            options.getLogger().m(SentryLevel.ERROR, "Failed to create breadcrumbs queue", e2);
                            return new io.sentry.cache.tape.b();
                        }
                    }
                    io.sentry.h0 converter = new io.sentry.h0(6, scopeCache);
                    queue = new io.sentry.cache.tape.d(queueFile, converter);
                }
                return queue;
            case 18:
                return ((io.sentry.cache.c) target).h_2.getSerializer();
            case 14:
                io.sentry.d5 result = (io.sentry.d5) target;
                // the value is not used; only the field read remains
                int providerValue = SentryPerformanceProvider.m;
                return result;
            default:
                return io.sentry.hints.j.h("androidx.core.app.FrameMetricsAggregator", (ILogger) target);
        }
    }

    @Override
    public void g(io.sentry.l hint) {
        io.sentry.a1 scope = (io.sentry.a1) target;
        // The incoming hint is not used; a new io.sentry.l is passed to F instead.
        scope.F(new io.sentry.l());
    }
    */

    // the first argument is ignored
    public TaggedDispatcher(Object owner, int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
