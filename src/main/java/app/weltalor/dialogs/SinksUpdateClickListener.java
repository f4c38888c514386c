/*
 * Stateless click listener that ignores the clicked view and broadcasts the updated-sinks action
 * through the application context, notifying any receiver registered for it.
 */
package app.weltalor.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.weltalor.WeltaLorApplication;

public final class SinksUpdateClickListener implements View.OnClickListener {
    public static final SinksUpdateClickListener INSTANCE = new SinksUpdateClickListener();

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
        final Context appContext = WeltaLorApplication.getAppContext();
        appContext.sendBroadcast(intent);
    }
}
