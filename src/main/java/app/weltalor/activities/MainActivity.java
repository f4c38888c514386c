package app.weltalor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import app.ui.tabs.TabsPagerAdapter;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;
import app.weltalor.util2.NoUnderlineUrlSpan;

import com.afollestad.materialdialogs.MaterialDialog;

import com.example.android.common.view.SlidingTabLayout;

import io.sentry.Sentry;
import io.sentry.protocol.SentryId;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActionDispatcher;
import unnamed.ActionReceiver;
import unnamed.AuthState;
import unnamed.BroadcastHelper;
import unnamed.CaptureTask;
import unnamed.DiagnosticReport;
import unnamed.MainActivityCallback;
import unnamed.RatePreferences;
import unnamed.SentryInitializer;
import unnamed.StatusBarInsetsListener;
import unnamed.SupportRequestEvent;

public class MainActivity extends AppCompatActivity {

    public static final int TAB_INDEX_SETTINGS = 0x0;

    public boolean active;
    public ViewPager pager;
    public MaterialDialog accessibilityDialog;
    public MaterialDialog licenseDialog;
    public boolean resumed;
    public final ActivityResultLauncher<String[]> requestPermissionLauncher;
    public final ExecutorService executor;
    public final ActionReceiver licenseReceiver;
    public Intent pendingIntent = null;

    /**
     * The permission launcher is registered in the constructor, before onCreate, as the activity
     * result API requires.
     */
    public MainActivity() {
        executor = Executors.newSingleThreadExecutor();
        requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), new MainActivityCallback(this, 0));
        licenseReceiver = new ActionReceiver(2, this);
    }

    /**
     * Returns status 3 if Sentry is not initialized, capture throws, or no usable event id comes
     * back. Returns status 2 only after an id is obtained. The flush can block the calling thread
     * for up to 5000 ms.
     */
    public static DiagnosticReport buildDiagnosticReport() {
        final String sessionId = SentryInitializer.getSessionId();
        final String reportSessionId = TextUtils.isEmpty(sessionId) ? SentryInitializer.getSessionId() : sessionId;
        final String reason = TextUtils.isEmpty("manual_support_request") || TextUtils.isEmpty("manual_support_request")
                ? "manual" : "manual_support_request";
        final String source = TextUtils.isEmpty("about_dialog") || TextUtils.isEmpty("about_dialog")
                ? "manual" : "about_dialog";
        final String recentLogs = SentryInitializer.getRecentLogs();
        final int recentLogsCount;
        // The count is read under logLock, in a separate read from the log text above.
        synchronized (SentryInitializer.logLock) {
            recentLogsCount = SentryInitializer.recentLogs.size();
        }
        final SupportRequestEvent report = new SupportRequestEvent(
                reason,
                source,
                reportSessionId,
                recentLogs,
                recentLogsCount
        );
        // When uninitialized, the report is still built but never sent.
        if (!SentryInitializer.initialized) {
            return new DiagnosticReport(reportSessionId, 3);
        }
        final SentryId eventId;
        try {
            // eventIds[0] is read as the captured event's id and stays null if nothing writes it.
            final SentryId[] eventIds = new SentryId[1];
            Sentry.withScope(new CaptureTask(report, eventIds));
            eventId = eventIds[0];
        } catch (final RuntimeException e) {
            Log.w("WeltaLor", "Diagnostic log upload failed", e);
            return new DiagnosticReport(reportSessionId, 3);
        }
        // No id or the empty id means the event was not accepted.
        if (null == eventId || SentryId.EMPTY_ID.equals(eventId)) {
            return new DiagnosticReport(reportSessionId, 3);
        }
        // A failed flush is only logged; the event already has an id, so the result stays 2.
        try {
            Sentry.flush(5000L);
        } catch (final RuntimeException flushException) {
            Log.w("WeltaLor", "Diagnostic log upload flush failed", flushException);
        }
        return new DiagnosticReport(reportSessionId, 2);
    }

    /**
     * Stores the choice and marks the prompt handled, so onResume stops asking. commit() writes
     * synchronously, so both values are saved before the settings broadcast goes out.
     */
    public static void saveSpeakStreamStatus(final boolean speak) {
        WeltaLorApplication.preferences.edit().putBoolean(
                "accessibilitySpeakStreamStatus", speak).commit();
        WeltaLorApplication.preferences.edit().putBoolean(
                "accessibilitySpeakStreamStatusPromptHandled", true).commit();
        final Intent speakStreamStatusIntent = new Intent("app.weltalor.BROADCAST_ACTION_SETTINGS_CHANGED");
        BroadcastHelper.send(speakStreamStatusIntent, speakStreamStatusIntent);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView inflate any views.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // Use the toolbar as the action bar.
        setSupportActionBar(toolbar);

        // View pager with page titles (tabs).
        pager = findViewById(R.id.pager);
        pager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
        // Pager tabs.
        final SlidingTabLayout slidingTabLayout = findViewById(R.id.tabs);
        // The tab indicator uses the theme's colorAccent, or red if the theme has none. The
        // TypedArray is recycled once the color is read.
        final int[] settingsTabLineColors = new int[1];
        TypedArray tabThemeAttrs = obtainStyledAttributes(
                new int[]{R.attr.colorAccent});
        final int accentColor = tabThemeAttrs.getColor(
                0, Color.RED);
        tabThemeAttrs.recycle();
        settingsTabLineColors[0] = accentColor;
        slidingTabLayout.setSelectedIndicatorColors(settingsTabLineColors);
        slidingTabLayout.setDividerColors(
                ContextCompat.getColor(this, android.R.color.transparent));
        slidingTabLayout.setViewPager(pager);

        // A stored install date of 0 means unset, so it is written only once. The launch count
        // rises by one on every onCreate, including recreations.
        if (!CommonUtils.isTrial()) {
            final AuthState authState = AuthState.getInstance(WeltaLorApplication.getAppContext());
            authState.launchThreshold = 0x8;
            authState.listener = new MainActivityCallback(MainActivity.this, 1);
            final Context rateContext = authState.context;
            if (RatePreferences.of(rateContext).getLong("android_rate_install_date", 0L) == 0L) {
                final SharedPreferences.Editor installDateEditor = RatePreferences.of(rateContext).edit();
                installDateEditor.putLong("android_rate_install_date", new Date().getTime());
                installDateEditor.commit();
            }
            final int launchTimes = RatePreferences.of(rateContext).getInt("android_rate_launch_times", 0) + 1;
            final SharedPreferences.Editor launchTimesEditor = RatePreferences.of(rateContext).edit();
            launchTimesEditor.putInt("android_rate_launch_times", launchTimes);
            launchTimesEditor.commit();
        }

        final int statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary);
        // Inset listeners are installed only on API 35 and up; older versions leave these views as
        // laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final View coordinatorLayout = findViewById(R.id.coordinator);
            final StatusBarInsetsListener listener = new StatusBarInsetsListener(statusBarColor, this);
            ViewCompat.setOnApplyWindowInsetsListener(coordinatorLayout, listener);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.pager_container), new StatusBarInsetsListener(
                    0x12));
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.toolbar), new StatusBarInsetsListener(
                    0x13));
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts a running task and drops queued ones.
        active = false;
        if (null != executor) {
            executor.shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_close) {
            exitApp();

            return true;
        } else if (itemId == R.id.action_about) {
            showAboutDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onPause() {
        // The receiver is registered in onResume and unregistered here. Unregistering one that
        // isn't registered throws IllegalArgumentException, which is ignored.
        resumed = false;
        try {
            unregisterReceiver(licenseReceiver);
        } catch (final IllegalArgumentException ignored) {
            // The receiver was not registered.
        }
        super.onPause();
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem close = menu.findItem(R.id.action_close);
        if (null != close) {
            // Close is hidden on the settings tab, index 0.
            close.setVisible(pager.getCurrentItem() != TAB_INDEX_SETTINGS);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        final IntentFilter licenseStatusIntentFilter =
                new IntentFilter("app.weltalor.BROADCAST_ACTION_UPDATED_LICENSE_STATUS");
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from this app.
        registerReceiver(licenseReceiver, licenseStatusIntentFilter, Context.RECEIVER_NOT_EXPORTED);

        final boolean accessibilityHandled = WeltaLorApplication.preferences.getBoolean(
                "accessibilitySpeakStreamStatusPromptHandled", false);
        // Prompts only while touch exploration is on and the prompt has never been handled. It is
        // never shown twice at once.
        if (!accessibilityHandled) {
            final AccessibilityManager accessibilityManager =
                    (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (null != accessibilityManager) {
                final boolean isTouchExploration = accessibilityManager.isTouchExplorationEnabled();
                if (isTouchExploration && (null == accessibilityDialog || !accessibilityDialog.isShowing())) {
                    active = false;
                    final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(MainActivity.this);
                    dialogBuilder.title(R.string.dialog_accessibility_stream_status_title);
                    dialogBuilder.content(getString(R.string.dialog_accessibility_stream_status_message, getString(R.string.support_email_to)));
                    dialogBuilder.positiveText(R.string.dialog_accessibility_stream_status_enable);
                    dialogBuilder.negativeText(R.string.dialog_accessibility_stream_status_disable);
                    dialogBuilder.neutralText(R.string.dialog_accessibility_stream_status_ask_later);
                    dialogBuilder.onPositive(new MainActivityCallback(MainActivity.this, 5));
                    dialogBuilder.onNegative(new MainActivityCallback(MainActivity.this, 6));
                    dialogBuilder.onNeutral(new MainActivityCallback(MainActivity.this, 7));
                    dialogBuilder.dismissListener(new MainActivityCallback(MainActivity.this, 3));
                    accessibilityDialog = dialogBuilder.show();
                }
            }
        }

        // Runs after the accessibility prompt, so the license dialog is not stacked on top of it.
        checkLicenseStatus();
        WeltaLorApplication.startNotificationService();
    }

    /**
     * Acts only when licenseResult is explicitly false; null (not yet known) shows nothing. The
     * dialog cannot be cancelled and does not auto-dismiss, so only its button callbacks close it.
     * The menu is invalidated on every call.
     */
    public final void checkLicenseStatus() {
        final Boolean licenseResult = ActionReceiver.licenseResult;
        if (null != licenseResult && !licenseResult) {
            if (null == accessibilityDialog || !accessibilityDialog.isShowing()) {
                if (null == licenseDialog || !licenseDialog.isShowing()) {
                    final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(MainActivity.this);
                    dialogBuilder.title(R.string.license_invalid_title);
                    dialogBuilder.content(R.string.license_invalid_message);
                    dialogBuilder.positiveText(R.string.license_invalid_positive);
                    dialogBuilder.negativeText(R.string.license_invalid_negative);
                    dialogBuilder.neutralText(R.string.license_invalid_neutral);
                    dialogBuilder.onPositive(new ActionDispatcher(3));
                    dialogBuilder.onNeutral(new MainActivityCallback(MainActivity.this, 8));
                    dialogBuilder.onNegative(new MainActivityCallback(MainActivity.this, 9));
                    dialogBuilder.dismissListener(new MainActivityCallback(MainActivity.this, 2));
                    dialogBuilder.autoDismiss(false);
                    dialogBuilder.cancelable(false);
                    dialogBuilder.canceledOnTouchOutside(false);
                    licenseDialog = dialogBuilder.show();
                }
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * The same preference is applied to the activity and to the application context's theme, so
     * views built from either context match. The theme defaults to light.
     */
    public final void applyTheme() {
        setTheme(
                WeltaLorApplication.preferences.getBoolean("useDarkTheme", false) ?
                        R.style.AppThemeDark : R.style.AppTheme
        );
        WeltaLorApplication.getAppContext().getTheme().applyStyle(
                WeltaLorApplication.preferences.getBoolean("useDarkTheme", false) ?
                        R.style.AppThemeDark : R.style.AppTheme, true
        );
    }

    /**
     * Each URLSpan in the credits is replaced by a NoUnderlineUrlSpan over the same range.
     */
    public final void showAboutDialog() {
        final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(R.string.action_about);
        final Resources resources = getResources();
        dialogBuilder.icon(ResourcesCompat.getDrawable(resources, R.drawable.ic_launcher, null));
        final View dialogLayout = LayoutInflater.from(this).inflate(R.layout.fragment_about, null);
        dialogBuilder.customView(dialogLayout, true);
        final MaterialDialog dialog = dialogBuilder.build();
        final View shownView = dialog.getCustomView();
        final TextView credits = (TextView) shownView.findViewById(R.id.text_credits);
        // Setting a movement method makes the TextView keep its text as a Spannable, which the
        // cast below relies on.
        credits.setMovementMethod(LinkMovementMethod.getInstance());
        final Spannable linkSpannable = (Spannable) credits.getText();
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration.
        for (final URLSpan span : linkSpannable.getSpans(0, linkSpannable.length(), URLSpan.class)) {
            final int start = linkSpannable.getSpanStart(span);
            final int end = linkSpannable.getSpanEnd(span);
            linkSpannable.removeSpan(span);
            linkSpannable.setSpan(new NoUnderlineUrlSpan(span.getURL()), start, end, 0);
        }
        credits.setText(linkSpannable);
        final Button logcatButton = (Button) shownView.findViewById(R.id.button_logcat);
        logcatButton.setOnClickListener(new MainActivityCallback(MainActivity.this, 4, logcatButton));
        dialog.show();
    }

    /**
     * Finishes the task first, then broadcasts the kill action.
     */
    public final void exitApp() {
        finishAndRemoveTask();
        final Intent killIntent = new Intent("app.weltalor.BROADCAST_ACTION_KILL");
        BroadcastHelper.send(killIntent, killIntent);
    }
}
