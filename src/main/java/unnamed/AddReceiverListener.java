package unnamed;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import app.weltalor.WeltaLorApplication;
import app.weltalor.sinks.SinkManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.UUID;

/**
 * OK of "Add AirPlay receiver": adds a virtual AirPlay receiver under a random id and stores it as
 * alias~port~address~protected~artwork~metadata~encryption~rtspAuthSetup, the order
 * SinkManager.loadSavedSinks reads. Nothing happens unless all three fields are valid.
 */
public final class AddReceiverListener implements MaterialDialog.SingleButtonCallback {
    public final boolean[] nameValid;
    public final boolean[] addressValid;
    public final boolean[] portValid;
    public final EditText nameField;
    public final EditText portField;
    public final CheckBox protectedBox;
    public final CheckBox encryptionBox;
    public final CheckBox rtspAuthSetupBox;
    public final CheckBox metadataBox;
    public final CheckBox artworkBox;
    public final EditText addressField;

    public AddReceiverListener(boolean[] nameValid, boolean[] addressValid, boolean[] portValid, EditText nameField, EditText portField,
                               CheckBox protectedBox, CheckBox encryptionBox, CheckBox rtspAuthSetupBox, CheckBox metadataBox,
                               CheckBox artworkBox, EditText addressField) {
        this.nameValid = nameValid;
        this.addressValid = addressValid;
        this.portValid = portValid;
        this.nameField = nameField;
        this.portField = portField;
        this.protectedBox = protectedBox;
        this.encryptionBox = encryptionBox;
        this.rtspAuthSetupBox = rtspAuthSetupBox;
        this.metadataBox = metadataBox;
        this.artworkBox = artworkBox;
        this.addressField = addressField;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        if (!(nameValid[0] && addressValid[0] && portValid[0])) {
            return;
        }
        AirPlaySink sink = new AirPlaySink(UUID.randomUUID().toString());
        sink.defaultAlias = nameField.getText().toString().trim();
        sink.priority = Integer.parseInt(portField.getText().toString().trim());
        sink.host = addressField.getText().toString().trim();
        sink.muteSupported = protectedBox.isChecked();
        sink.artworkSupported = artworkBox.isChecked();
        sink.iconSet = metadataBox.isChecked();
        sink.legacyReady = encryptionBox.isChecked();
        sink.onlyRaop = rtspAuthSetupBox.isChecked();
        // volumeSynced marks a virtual receiver, as for the ones SinkManager loads.
        sink.volumeSynced = true;
        SinkManager.virtualDevicesPrefs.edit().putString(sink.getPrefKey(), sink.defaultAlias + "~" + sink.priority + "~" + sink.host
                + "~" + sink.muteSupported + "~" + sink.artworkSupported + "~" + sink.iconSet + "~" + sink.legacyReady
                + "~" + sink.onlyRaop).apply();
        SinkManager.addOrUpdateSink(sink);
        Intent intent = new Intent("app.weltalor.BROADCAST_ACTION_UPDATED_SINKS");
        intent.setPackage(WeltaLorApplication.getAppContext().getPackageName());
        WeltaLorApplication.getAppContext().sendBroadcast(intent);
    }
}
