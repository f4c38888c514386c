/*
 * Selecting the mic stores recording source 1, then rebinds the media server checkbox, which
 * re-enables it if a native selection had disabled it.
 */
package app.weltalor.dialogs;

import android.view.View;

import app.weltalor.storage.AppSettings;

public final class RadioMicClickListener implements View.OnClickListener {
    public final SettingsFragment settings;
    public RadioMicClickListener(SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(final View view) {
		SettingsFragment settings = this.settings;
		// 1 = mic
		AppSettings.setRecordingSource(1);
		settings.updateMediaServerOption();
	}
}
