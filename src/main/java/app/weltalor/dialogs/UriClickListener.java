/*
 * Opens the fragment's activity result launcher with the stored Uri, passing Uri.EMPTY when it is
 * null, the same value SinkToggleListener uses.
 */
package app.weltalor.dialogs;

import android.net.Uri;
import android.view.View;

import unnamed.SettingsFragment;

public final class UriClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;
    public final Uri uri;

    public UriClickListener(SettingsFragment fragment, Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public final void onClick(View view) {
        fragment.activityResultLauncher.launch(uri == null ? Uri.EMPTY : uri);
    }
}
