/*
 * Sends the notification-changed broadcast on every click, the same intent DarkThemeListener and
 * NotificationChangedCallable send; the shared instance keeps no state.
 */
package app.weltalor.dialogs;

import android.content.Intent;
import android.view.View;

import app.weltalor.WeltaLorApplication;

public final class NotificationChangedClickListener implements View.OnClickListener {
    public static final NotificationChangedClickListener INSTANCE = new NotificationChangedClickListener();

    @Override
    public final void onClick(View view) {
        WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_NOTIFICATION_CHANGED"));
    }
}
