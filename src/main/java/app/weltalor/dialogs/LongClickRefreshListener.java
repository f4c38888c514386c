/*
 * On a long click, updates the root service state while holding the RootServiceManager class lock,
 * then refreshes the settings. It returns true, consuming the long click, when both steps finish.
 */
package app.weltalor.dialogs;

import android.util.Log;
import android.view.View;

import app.capture.RootServiceManager;

import java.util.Objects;

public final class LongClickRefreshListener implements View.OnLongClickListener {
    public final SettingsFragment host;

    public LongClickRefreshListener(final SettingsFragment host) {
        this.host = host;
    }

    @Override
    public final boolean onLongClick(final View view) {
        final SettingsFragment host = this.host;
        Objects.requireNonNull(host);
        boolean b = false;
        try {
            synchronized (RootServiceManager.class) {
                // setPermissions(false) runs only when setService(false) returns true.
                if (RootServiceManager.setService(false)) {
                    RootServiceManager.setPermissions(false);
                }
            }
            host.refreshSettings();
            b = true;
            return true;
        }
        catch (d.j.a.c.a_2 value) {
            Log.e("LongClickRefreshListener", "Root service update failed", value);
            return b;
        }
    }
}
