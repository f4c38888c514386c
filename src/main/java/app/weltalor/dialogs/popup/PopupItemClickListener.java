package app.weltalor.dialogs.popup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import app.weltalor.WeltaLorApplication;
import app.weltalor.activities.MainActivity;
import app.weltalor.dialogs.BlacklistSinkCallback;
import app.weltalor.dialogs.CancelDialogClickListener;
import app.weltalor.dialogs.DelayLabelSeekBarListener;
import app.weltalor.dialogs.DeviceAliasListener;
import app.weltalor.dialogs.DeviceDelaySaver;
import app.weltalor.dialogs.DeviceMenuDoneListener;
import app.weltalor.dialogs.DeviceMenuOnClickListener;
import app.weltalor.dialogs.MagiskDialogCallback;
import app.weltalor.dialogs.PlayerSelectionListener;
import app.weltalor.dialogs.PopupDismissHandler;
import app.weltalor.dialogs.ProgressUpClickHandler;
import app.weltalor.dialogs.SeekBarDecrementListener;
import app.sink.allplay.AllPlaySink;
import app.sink.dlna.DlnaSink;
import app.dalnenor.raop.AirPlayDevice;
import app.weltalor.sinks.SinkManager;
import app.weltalor.trial.R;
import app.weltalor.util2.RepeatingClickListener;

import com.google.android.material.snackbar.Snackbar;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.PlayerManager;

import d.a.a.g_2;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Handles a tap on one popup menu item. It runs the device action selected by actionId, then
 * closes the popup unless the item is marked keepOpen.
 */
public final class PopupItemClickListener implements View.OnClickListener {

    public final ActionPopupWindow popup;
    public final int position;
    public final int actionId;

    public PopupItemClickListener(ActionPopupWindow menuPopupWindow, int position, int actionId) {
        this.popup = menuPopupWindow;
        this.position = position;
        this.actionId = actionId;
    }

    @SuppressLint("InflateParams")
    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View v) {

        // The cast assumes the popup's listener is always a PopupDismissHandler; any other type
        // throws ClassCastException. With no listener, no action runs, but the keepOpen check at
        // the end still applies.
        if (this.popup.listener != null) {
            PopupDismissHandler listener = (PopupDismissHandler) this.popup.listener;
            DeviceMenuOnClickListener menu = listener.menu;
            View anchor = listener.anchor;

            if (this.actionId == 4) {

                // construct and display the blacklist confirmation dialog
                g_2.a_2 dialogBuilder = new g_2.a_2(menu.host.g());
                dialogBuilder.b_4 = menu.host.D(R.string.menu_blacklist_device, menu.sink.getAlias());
                dialogBuilder.a(R.string.dialog_blacklist_device);
                dialogBuilder.i(R.string.dialog_ok);
                dialogBuilder = dialogBuilder.g(R.string.dialog_cancel);
                dialogBuilder.v = new BlacklistSinkCallback(menu, anchor);
                dialogBuilder.k();

            } else if (this.actionId == 1) {
                // broadcast disconnection
                Intent broadcastIntent = new Intent("app.weltalor.BROADCAST_ACTION_DISCONNECT");
                // Receivers identify the sink by its unique id, the same key used below to remove
                // its stored preferences.
                broadcastIntent.putExtra("BROADCAST_ACTION_EXTRA_SINK", menu.sink.getUniqueId());
                WeltaLorApplication.getAppContext().sendBroadcast(broadcastIntent);

                // remove any trace of this sink
                SinkManager.knownDevicesPrefs.edit().remove(menu.sink.getUniqueId()).apply();
                SinkManager.virtualDevicesPrefs.edit().remove(menu.sink.getUniqueId()).apply();
                SinkManager.removeSink(menu.sink);

                // let the user know it's been excised
                Snackbar.make(anchor, menu.host.D(R.string.toast_virtual_removed,
                                menu.sink.getAlias()), Snackbar.LENGTH_LONG).show();

            } else if (this.actionId == 2) {
                // Display a text entry dialog so the user can enter a new device alias,
                // prefilled with the current alias
                g_2.a_2 dialogBuilder = new g_2.a_2(menu.host.g());
                dialogBuilder.b_4 = menu.host.D(R.string.menu_rename, menu.sink.getAlias());
                dialogBuilder.d(R.drawable.ic_edit_white_24px);
                dialogBuilder.X = 1;
                dialogBuilder.f(1, 50);
                dialogBuilder.e(null, menu.sink.getAlias(),
                        new DeviceAliasListener(menu));
                dialogBuilder.k();
            } else if (this.actionId == 3) {
                // No fraction digits, so the label shows whole milliseconds: a 0.25 s delay reads
                // "+ 250ms".
                NumberFormat nd = NumberFormat.getInstance();
                nd.setMinimumFractionDigits(0);
                nd.setMaximumFractionDigits(0);
                NumberFormat cd = NumberFormat.getInstance();
                cd.setMinimumFractionDigits(2);
                cd.setMaximumFractionDigits(2);

                // Prepare the dialog by inflating the seekbar view
                @SuppressLint("InflateParams") View dialogView = View.inflate(menu.host.g(), R.layout.dialog_buffer_time, null);
                // Set the dialog description
                TextView descriptionView = dialogView.findViewById(R.id.buffer_time_description);
                descriptionView.setText(R.string.title_option_delay_description);
                // set the value indicator text to a reasonable initial value
                final TextView dialogValueView = dialogView.findViewById(R.id.buffer_time_current_value);
                dialogValueView.setText(new StringBuilder().append("+ ").append(nd.format(menu.sink.getDelay() *
                        1000f)).append("ms").toString());
                // set up the seekbar with reasonable minimums, initial values, maximums, etc.
                final DiscreteSeekBar dialogSeekBar = dialogView.findViewById(R.id.buffer_time_seekbar);
                dialogSeekBar.setMin(0);
                // Progress is counted in milliseconds, so 0 to 10000 spans 0 to 10 seconds of
                // delay.
                dialogSeekBar.setMax(10000);
                // The cast truncates, so a 0.0125 s delay starts the seekbar at 12.
                dialogSeekBar.setProgress((int) (menu.sink.getDelay() *
                        1000f));
                dialogSeekBar.setOnProgressChangeListener(
                        new DelayLabelSeekBarListener(menu, dialogValueView, nd));

                // attach the onclick repeats to the increase and decrease buttons
                Button myButtonDecrease = (Button) dialogView.findViewById(R.id.button_decrease);
                myButtonDecrease.setOnTouchListener(new RepeatingClickListener(400, 20,
                        new SeekBarDecrementListener(dialogSeekBar)));

                Button myButtonIncrease = (Button) dialogView.findViewById(R.id.button_increase);
                myButtonIncrease.setOnTouchListener(new RepeatingClickListener(400, 20,
                        new ProgressUpClickHandler(dialogSeekBar)));

                // construct the dialog: title, custom view, icon, ok and cancel buttons, then the confirm callback
                g_2.a_2 dialogBuilder = new g_2.a_2(menu.host.g());
                dialogBuilder.l(R.string.menu_delay);
                dialogBuilder.c(dialogView, false);
                dialogBuilder.d(R.drawable.ic_timelapse_white_24px);
                dialogBuilder.i(R.string.dialog_ok);
                dialogBuilder = dialogBuilder.g(R.string.dialog_cancel);
                dialogBuilder.v = new DeviceDelaySaver(menu, dialogSeekBar);
                dialogBuilder.k();
            } else if (this.actionId == 5) {
                // Throws ClassCastException unless the sink is an AirPlayDevice.
                menu.host.setupAudioSourceRadios((AirPlayDevice) menu.sink);
            } else if (this.actionId == 0) {
                // Uses an exact class match, so a subclass of AllPlaySink gets no dialog; the
                // popup is still dismissed below.
                if (menu.sink.getClass() == AllPlaySink.class) {
                    PlayerManager pm = PlayerManager.getInstance(WeltaLorApplication.getAppContext());
                    List<Player> partyModeEnabledPlayers = pm.getPartyModeEnabledPlayers();
                    List<Player> sinkPlayers = ((AllPlaySink) menu.sink).zone.getPlayers();

                    // Alphabetize
                    Collections.sort(partyModeEnabledPlayers);
                    // Always include the lead player and don't allow him to be removed
                    final Player leadPlayer = ((AllPlaySink) menu.sink).zone.getLeadPlayer();
                    // Once the lead player is removed, items, checkedItems and
                    // partyModeEnabledPlayers share the same indices. The list view shifts each of
                    // them by one because of the header.
                    partyModeEnabledPlayers.remove(leadPlayer);

                    // Prepare some simple boolean arrays to hold the 'checked' values in the listview
                    boolean[] checkedItems = new boolean[partyModeEnabledPlayers.size()];
                    CharSequence[] items = new CharSequence[partyModeEnabledPlayers.size()];
                    Player p;
                    for (int i = 0; i < partyModeEnabledPlayers.size(); i++) {
                        p = partyModeEnabledPlayers.get(i);
                        items[i] = p.getDisplayName();
                        checkedItems[i] = sinkPlayers.contains(p);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(menu.host.g())
                            .setTitle(menu.host.D(R.string.menu_speaker_group, menu.sink.getAlias()))
                            .setIcon(R.drawable.ic_speaker_group_white_24px);
                    // The 'ok' listener is set on the button once the dialog is shown
                    builder.setPositiveButton(R.string.dialog_ok, null);
                    builder.setNegativeButton(R.string.dialog_cancel, CancelDialogClickListener.INSTANCE);

                    // construct the list view
                    ListView listView = new ListView(menu.host.g());
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    builder.setView(listView);

                    final MainActivity activity = (MainActivity) menu.host.g();
                    // getButton returns null until the dialog is shown, so showing must come
                    // before the positive button is fetched.
                    final AlertDialog dialog = builder.show();
                    dialog.show();
                    // Requires the host's activity to be a MainActivity; any other activity throws
                    // ClassCastException.
                    activity.activeDialog = dialog;

                    // Now we need to override the positive button click listener
                    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new DeviceMenuDoneListener(menu, sinkPlayers, pm, dialog));

                    // use the fragment's layout inflater, creating it if needed
                    LayoutInflater dialogInflater;
                    if (menu.host.W == null) {
                        dialogInflater = menu.host.p0(null);
                    } else {
                        dialogInflater = menu.host.W;
                    }
                    View header = dialogInflater.inflate(android.R.layout.select_dialog_multichoice, listView, false);
                    // Add a non-clickable static item indicating that the lead player can't be removed
                    CheckedTextView labelText = (CheckedTextView) header.findViewById(android.R.id.text1);
                    labelText.setText(leadPlayer.getDisplayName());
                    // Passing false for isSelectable keeps the lead player from being toggled. The
                    // header takes list position 0, and on older Android versions it must be added
                    // before setAdapter.
                    listView.addHeaderView(header, null, false);

                    // Create an array adapter that allows the list view to determine the length
                    // and order of the display items
                    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(menu.host.g(),
                            android.R.layout.select_dialog_multichoice, items);
                    listView.setAdapter(adapter);

                    // Check the lead player so he always shows up in the party mode player group
                    listView.setItemChecked(0, true);
                    // Now populate the additional members of the group corresponding to the already
                    // checked items
                    for (int i = 0; i < checkedItems.length; i++) {
                        // i + 1 skips the header, so checkedItems[0] maps to list position 1.
                        listView.setItemChecked(i + 1, checkedItems[i]);
                    }

                    // Now that we have the view built, we want to maintain the correspondence
                    // between the _full_ set of items that are not the lead player, and the subset
                    // of those that are a group subset.
                    listView.setOnItemClickListener(new PlayerSelectionListener(
                            partyModeEnabledPlayers, sinkPlayers));
                }
            } else if (this.actionId == 6) {
                // we need to make a mutable variant in order to add in the "default" option to
                // the settings menu
                ArrayList<CharSequence> actions = new ArrayList<>(Arrays.asList(menu.host.k().getResources()
                        .getTextArray(R.array.dlna_audio_formats)));
                // Inserting the default entry at index 0 shifts every format down by one. That is
                // why the preselected index is getDeviceCodec() + 1, and a codec of -1 preselects
                // the default entry.
                actions.add(0, menu.host.k().getResources().getText(R.string.audio_format_default));
                g_2.a_2 dialogBuilder = new g_2.a_2(menu.host.g());
                dialogBuilder.l(R.string.menu_individual_audio_format);
                CharSequence[] formatItems = (CharSequence[]) actions.toArray(new CharSequence[actions.size()]);
                // list items cannot be combined with a custom view
                if (dialogBuilder.p != null) {
                    throw new IllegalStateException("You cannot set items() when you're using a custom view.");
                }
                Collections.addAll(dialogBuilder.l = new ArrayList<>(), formatItems);
                // single choice list, preselecting the sink's current codec
                int selectedIndex = ((DlnaSink) menu.sink).getDeviceCodec() + 1;
                MagiskDialogCallback callback = new MagiskDialogCallback(menu);
                dialogBuilder.D = selectedIndex;
                dialogBuilder.z = callback;
                dialogBuilder.k();
            }

            // When a listener is set, the popup always closes after the action, whatever keepOpen
            // says.
            this.popup.popupWindow.dismiss();
        }

        // Close the popup unless the clicked item keeps it open
        if (!this.popup.items.get(this.position).keepOpen) {
            this.popup.dismissRequested = true;
            this.popup.popupWindow.dismiss();
        }
    }
}
