package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultCallback;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import pl.outofmemory.roboaccordion.RoboAccordionView;

/**
 * The settings screen's callbacks: the "Magisk website" button, the default track name input and the
 * storage folder picker result.
 */
public final class SettingsCallbacks implements MaterialDialog.InputCallback, MaterialDialog.SingleButtonCallback, ActivityResultCallback<Uri> {

    public final SettingsFragment owner;

    public SettingsCallbacks(SettingsFragment settingsFragment) {
        this.owner = settingsFragment;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        Uri uri = Uri.parse(owner.getString(R.string.link_magisk_website));
        owner.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public void onInput(MaterialDialog dialog, CharSequence newValue) {
        String defaultTrackName = newValue.toString();
        SharedPreferences.Editor editor = WeltaLorApplication.preferences.edit();
        // An empty name removes the key instead of storing "", so readers fall back to their
        // default.
        if (TextUtils.isEmpty(defaultTrackName)) {
            editor.remove("defaultTrackName");
        } else {
            editor.putString("defaultTrackName", defaultTrackName);
        }
        // apply updates the in-memory preferences at once, so updateState below already sees the
        // new name.
        editor.apply();
        SinkManager.setMetadata(null, null, null);
        owner.bindDefaultTrackName();
    }

    @Override
    public void onActivityResult(Uri treeUri) {
        // A null result means nothing was picked, and then no setting changes.
        if (treeUri != null) {
            Context appContext = WeltaLorApplication.getAppContext();

            ContentResolver resolver = appContext
                    .getContentResolver();
            // The persistable grant keeps write access to the directory across restarts. It is
            // taken before the URI is stored and used.
            resolver.takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // commit writes synchronously, so the flag is saved before storage is configured and
            // discovery restarts.
            WeltaLorApplication.preferences.edit().putBoolean("enableFileStorage", true).commit();

            AppSettings.setFileStorageLocation(treeUri, true);
            owner.bindAllSettings();
            // Rebuilds the headers, so the file storage switch shows the new state.
            RoboAccordionView accordionService = (RoboAccordionView) owner.requireView().findViewById(R.id.accordion);
            accordionService.notifyDataSetChanged();

            Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_RESTART_DISCOVERY");
            // setPackage limits delivery of the broadcast to this app.
            intent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
            // Passes the FileStorage prefix with the restart request.
            intent.putExtra("BROADCAST_ACTION_EXTRA_SINK_PREFIX", "FileStorage");
            WeltaLorApplication.getAppContext().sendBroadcast(intent);
        }
    }

}
