/*
 * Selecting the native source stores 3 as the recording source, then turns the media server option
 * off through the fragment, which also restarts Dlna discovery.
 */
package app.weltalor.dialogs;

import android.view.View;

import app.weltalor.storage.AppSettings;

public final class NativeSourceClickListener implements View.OnClickListener {
    public final SettingsFragment settings;
    public NativeSourceClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(final View view) {
		SettingsFragment settings = this.settings;
		// 3 = native
		AppSettings.setRecordingSource(3);
		settings.setMediaServerEnabled(false);
	}
}
