/*
 * Opens the system notification-listener settings screen from the sink list fragment when the
 * positive button is pressed; this is the step after NotificationListenerClickListener's prompt.
 */
package app.weltalor.dialogs;

import android.content.Intent;

import java.util.Objects;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public final class NotificationSettingsListener implements MaterialDialog.SingleButtonCallback {
    public final SinkListFragment fragment;

    public NotificationSettingsListener(SinkListFragment sinkListFragment) {
        this.fragment = sinkListFragment;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        SinkListFragment sinkListFragment = this.fragment;
        Objects.requireNonNull(sinkListFragment);
        // The activity is started through the fragment, so the fragment must be attached to an
        // activity at that moment.
        sinkListFragment.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }
}
