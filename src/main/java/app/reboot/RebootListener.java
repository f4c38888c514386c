package app.reboot;

import app.weltalor.activities.MainActivity;
import app.weltalor.trial.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.root.shell.DebugFlags;
import com.root.shell.commands.Command;
import com.root.shell.commands.ShellCommand;

public final class RebootListener implements MaterialDialog.SingleButtonCallback {
    /**
     * The activity.
     */
    public final MainActivity activity;

    /**
     * Constructs a new {@code RebootListener} object.
     *
     * @param activity The activity.
     */
    public RebootListener(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when the dialog button is clicked.
     *
     * @param dialog The dialog to handle.
     * @param which  The user action.
     */
    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
        try {
            // Reboot the device through a root shell.
            String[] arguments = {"reboot"};
            Command command = new ShellCommand(0, arguments);
            // The command is queued on the shell returned for true and then waited on through
            // finish.
            DebugFlags.getShell(true).add(command);
            command.finish();
        } catch (final Exception e) {
            e.toString();
            // The dialog text depends on whether root is available at all or was available but not
            // granted.
            if (! DebugFlags.isRootAvailable()) {
                // Display dialogs about root not being available.
                new MaterialDialog.Builder(this.activity).title(R.string.dialog_no_root_available_title).content(R.string.dialog_reboot_required_message).show();
            } else {
                // Display dialogs about root not granted.
                new MaterialDialog.Builder(this.activity).title(R.string.dialog_no_root_granted_title).content(R.string.dialog_no_root_granted_message).show();
            }
        }
    }
}
