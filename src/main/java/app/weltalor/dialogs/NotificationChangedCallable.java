/*
 * Sends the notification-changed broadcast each time it is called and returns null, for callers
 * that take a Callable; it keeps no state, so one instance is shared.
 */
package app.weltalor.dialogs;

import android.content.Intent;

import app.weltalor.WeltaLorApplication;

import java.util.concurrent.Callable;

public final class NotificationChangedCallable implements Callable {
    public static final NotificationChangedCallable INSTANCE = new NotificationChangedCallable();

    @Override
    public final Object call() {
        String[] strArr = SettingsFragment.accordionPreferenceNames;
        WeltaLorApplication.getAppContext().sendBroadcast(new Intent("app.weltalor.BROADCAST_ACTION_NOTIFICATION_CHANGED"));
        return null;
    }
}
