/*
 * Dialog button callback that creates a virtual AirPlayDevice from the create-device form. It acts
 * only when all three validity flags are true. The flags are one-element arrays, so any code
 * sharing them can update them after construction, and the current values are read at click time.
 * The new device gets a random UUID string, the name, port and label, and the four checkbox
 * options. It is then saved to the virtual-devices preferences and handed to SinkManager.
 */
package app.weltalor.dialogs;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import app.dalnenor.raop.AirPlayDevice;
import app.weltalor.sinks.SinkManager;

import java.util.UUID;

public final class SinkCreateListener implements d.a.a.g_2.e_2 {
    /**
     * Single-element holders; index 0 is read as the current validity of the matching field.
     */
    public final boolean[] nameValid;
    public final boolean[] portValid;
    public final boolean[] labelValid;
    public final EditText nameField;
    public final EditText portField;
    public final CheckBox lockedBox;
    public final CheckBox volumeBox;
    public final CheckBox hiddenBox;
    public final CheckBox volumeControllableBox;
    public final EditText labelField;

    public SinkCreateListener(final boolean[] nameValid, final boolean[] portValid, final boolean[] labelValid, final EditText nameField, final EditText portField, final CheckBox lockedBox, final CheckBox volumeBox, final CheckBox hiddenBox, final CheckBox volumeControllableBox, final EditText labelField) {
        this.nameValid = nameValid;
        this.portValid = portValid;
        this.labelValid = labelValid;
        this.nameField = nameField;
        this.portField = portField;
        this.lockedBox = lockedBox;
        this.volumeBox = volumeBox;
        this.hiddenBox = hiddenBox;
        this.volumeControllableBox = volumeControllableBox;
        this.labelField = labelField;
    }

    @Override
    public final void a(final d.a.a.g_2 dialog, final d.a.a.b_2 action) {
        final boolean[] nameValid = this.nameValid;
        final boolean[] portValid = this.portValid;
        final boolean[] labelValid = this.labelValid;
        final EditText nameField = this.nameField;
        final EditText portField = this.portField;
        final CheckBox lockedBox = this.lockedBox;
        final CheckBox volumeBox = this.volumeBox;
        final CheckBox hiddenBox = this.hiddenBox;
        final CheckBox volumeControllableBox = this.volumeControllableBox;
        final EditText labelField = this.labelField;
        final int defaultValue = SinkListFragment.DEFAULT_VALUE;
        // If any flag is false, the click does nothing.
        if (nameValid[0] && portValid[0] && labelValid[0]) {
            final String string = nameField.getText().toString();
            int int1 = 0;
            // A port that does not parse as an int, such as an empty field or "80a", leaves port
            // at 0 instead of failing.
            try {
                int1 = Integer.parseInt(portField.getText().toString());
            }
            catch (NumberFormatException ex) {}
            final boolean checked = lockedBox.isChecked();
            final boolean checked2 = volumeBox.isChecked();
            final boolean checked3 = hiddenBox.isChecked();
            final boolean checked4 = volumeControllableBox.isChecked();
            // Each confirmation builds a new device with a fresh random id, even when the name and
            // port repeat.
            final AirPlayDevice registerVirtualSink = new AirPlayDevice(UUID.randomUUID().toString());
            registerVirtualSink.sinkName = string;
            registerVirtualSink.label = labelField.getText().toString();
            registerVirtualSink.port = int1;
            registerVirtualSink.locked = checked;
            registerVirtualSink.volumeEnabled = checked2;
            registerVirtualSink.hidden = checked3;
            registerVirtualSink.volumeControllable = checked4;
            final Intent intent = SinkManager.queryIntent;
            // enabled is set before saving, so the device is stored and registered as enabled.
            if (!registerVirtualSink.enabled) {
                registerVirtualSink.enabled = true;
                // persisted as alias~port~label~locked~volumeControllable~hidden~volumeEnabled
                SinkManager.virtualDevicesPrefs.edit().putString(registerVirtualSink.getUniqueId(), registerVirtualSink.getAlias() + "~" + registerVirtualSink.port + "~" + registerVirtualSink.label + "~" + registerVirtualSink.locked + "~" + registerVirtualSink.isVolumeControllable() + "~" + registerVirtualSink.isHidden() + "~" + registerVirtualSink.volumeEnabled).apply();
                // The stored entry is keyed by the unique id. For example, alias "Kitchen", port
                // 5000, label "Room", locked false, controllable true, hidden false and volume
                // true give "Kitchen~5000~Room~false~true~false~true".
                SinkManager.addOrUpdateSink(registerVirtualSink);
            }
            SinkManager.addOrUpdateSink(registerVirtualSink);
        }
    }
}
