package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;

import app.weltalor.WeltaLorApplication;
import app.weltalor.activities.MainActivity;
import app.weltalor.storage.AppSettings;

/**
 * Dispatches the click on the action code fixed at construction. Codes 2 to 4 read the checked
 * state, so their view must be a CheckedTextView.
 */
public final class SettingsClickListener implements View.OnClickListener {

    public final int action;
    public final SettingsFragment owner;

    public SettingsClickListener(SettingsFragment fragment, int action) {
        this.action = action;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // Playback mode 3 turns the media server off and rebinds the radio sources. The
                // default branch instead selects mode 1.
                AppSettings.setRecordingSource(3);
                owner.setMediaServerEnabled(false);
                owner.bindRadioSources();
                break;
            }
            case 1: {
                // The work runs on a new thread, off the thread that delivered the click.
                Thread t = new Thread(new DispatchRunnable(24, owner));
                t.start();
                break;
            }
            case 2: {
                Context context = owner.getSafeContext();
                boolean isChecked = ((CheckedTextView) view).isChecked();
                // The preference write is skipped when no context is available.
                if (context != null) {
                    context.getSharedPreferences("WeltaLorApplicationPreferences", Context.MODE_PRIVATE).edit()
                            .putBoolean("automatic_error_reporting_enabled", isChecked).apply();
                }
                break;
            }
            case 3: {
                boolean isChecked = ((CheckedTextView) view).isChecked();
                owner.setMediaServerEnabled(isChecked);
                break;
            }
            case 4: {
                boolean isChecked = ((CheckedTextView) view).isChecked();
                // commit() writes synchronously, so the theme change and the recreated activity
                // read the new value.
                WeltaLorApplication.preferences.edit().putBoolean("useDarkTheme", isChecked).commit();
                ((MainActivity) owner.requireActivity()).applyTheme();
                Intent notifyIntent = new Intent("app.weltalor.BROADCAST_ACTION_NOTIFICATION_CHANGED");
                // The broadcast is limited to this app's own package.
                notifyIntent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
                WeltaLorApplication.getAppContext().sendBroadcast(notifyIntent);
                owner.requireActivity().recreate();
                break;
            }
            default: {
                AppSettings.setRecordingSource(1);
                owner.bindMediaServerToggle();
                owner.bindRadioSources();
                break;
            }
        }
    }
}
