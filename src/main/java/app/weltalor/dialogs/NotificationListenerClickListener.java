/*
 * On click, shows a dialog asking the user to enable the notification listener; the positive
 * button hands off to NotificationSettingsListener, which opens the system settings screen.
 */
package app.weltalor.dialogs;

import android.view.View;

import app.weltalor.trial.R;

import com.afollestad.materialdialogs.MaterialDialog;

public final class NotificationListenerClickListener implements View.OnClickListener {
    public final SinkListFragment fragment;

    public NotificationListenerClickListener(SinkListFragment sinkListFragment) {
        this.fragment = sinkListFragment;
    }

    @Override
    public final void onClick(View view) {
        SinkListFragment sinkListFragment = this.fragment;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(sinkListFragment.k());
        builder.title(R.string.snackbar_enable_listener_title);
        builder.content(R.string.snackbar_enable_listener_text);
        builder.positiveText(R.string.snackbar_enable_listener_positive);
        MaterialDialog.Builder g = builder.negativeText(R.string.snackbar_enable_listener_negative);
        // Only the positive button gets a callback; the negative button has none, so declining
        // changes nothing here.
        g.onPositiveCallback = new NotificationSettingsListener(sinkListFragment);
        g.show();
    }
}
