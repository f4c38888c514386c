package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import app.weltalor.WeltaLorApplication;
import app.weltalor.activities.MainActivity;
import app.weltalor.trial.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Date;
import java.util.Map;

/**
 * MainActivity's callbacks, picked by kind: 0 permission result, 1 rate-prompt host (TaggedDispatcher
 * reads its activity), 2 and 3 licence and accessibility dialog dismissed, 4 logcat button,
 * 5 and 6 accessibility prompt answers, 7 closes the dialog (accessibility "ask later", trial
 * "continue"), 8 licence dialog store page, 9 licence dialog quit, 10 to 12 rate dialog buttons
 * (rate now, no thanks, later).
 */
public final class MainActivityCallback implements ActivityResultCallback<Map<String, Boolean>>,
        MaterialDialog.SingleButtonCallback, DialogInterface.OnDismissListener, View.OnClickListener {
    public final MainActivity activity;
    public final int kind;
    public final Object payload;

    public MainActivityCallback(MainActivity activity, int kind) {
        this(activity, kind, null);
    }

    public MainActivityCallback(MainActivity activity, int kind, Object payload) {
        this.activity = activity;
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * The connect intent parked while permissions were asked for goes out only when every requested
     * permission was granted; it is dropped either way.
     */
    @Override
    public void onActivityResult(Map<String, Boolean> granted) {
        Intent pending = activity.pendingIntent;
        activity.pendingIntent = null;
        if (granted.isEmpty() || granted.containsValue(Boolean.FALSE)) {
            Toast.makeText(activity, R.string.toast_permission_any_permission_denied, Toast.LENGTH_LONG).show();
        } else if (pending != null) {
            pending.setPackage(WeltaLorApplication.getAppContext().getPackageName());
            WeltaLorApplication.getAppContext().sendBroadcast(pending);
        }
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        switch (kind) {
            case 5:
                MainActivity.saveSpeakStreamStatus(true);
                break;
            case 6:
                MainActivity.saveSpeakStreamStatus(false);
                break;
            case 8:
            case 10:
                // Opens the store page; the licence is checked again on the next resume.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                if (kind == 10) {
                    RatePreferences.of(activity).edit().putBoolean("android_rate_is_agree_show_dialog", false).apply();
                }
                break;
            case 11:
                RatePreferences.of(activity).edit().putBoolean("android_rate_is_agree_show_dialog", false).apply();
                break;
            case 12:
                // Asked again one day after this reminder.
                RatePreferences.of(activity).edit().putLong("android_rate_remind_interval", new Date().getTime()).apply();
                break;
            case 9:
                dialog.dismiss();
                activity.exitApp();
                break;
            default:
                // Nothing is stored: an accessibility prompt put off this way comes back on a later
                // resume. The trial dialog does not close by itself.
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (kind == 2) {
            activity.licenseDialog = null;
        } else {
            activity.accessibilityDialog = null;
            // The licence dialog waits for the accessibility prompt to close.
            if (activity.resumed) {
                activity.checkLicenseStatus();
            }
        }
    }

    /**
     * The button stays disabled until the upload result comes back (TaskRunnable kind 2).
     */
    @Override
    public void onClick(View view) {
        view.setEnabled(false);
        activity.executor.execute(new DispatchTask(activity, 4, payload));
    }
}
