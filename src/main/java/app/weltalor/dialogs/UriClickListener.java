package app.weltalor.dialogs;

import android.net.Uri;
import android.view.View;

import unnamed.SettingsFragment;

/**
 * Opens the folder picker at the stored folder. A null uri is passed on as Uri.EMPTY.
 */
public final class UriClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    public final Uri uri;

    public UriClickListener(SettingsFragment settingsFragment, Uri uri2) {
        this.fragment = settingsFragment;
        this.uri = uri2;
    }

    @Override
    public final void onClick(View view) {
        SettingsFragment settingsFragment = this.fragment;
        Uri uri2 = this.uri;
        if (uri2 == null) {
            uri2 = Uri.EMPTY;
        }
        settingsFragment.activityResultLauncher.launch(uri2);
    }
}
