/*
 * Handles a click on one entry of an ActionPopupWindow opened for a sink device. The host's
 * listener supplies a menu listener whose payload is the device and whose source is the
 * SinksFragment, and the option id chooses which dialog to open: remove, rename, delay, blacklist,
 * create a virtual copy, or pick an audio format. Dialog results go to callback objects that
 * receive the same menu listener, so they act on the same device. After the switch, the popup is
 * dismissed, and it is dismissed again unless the clicked item is marked keepOpen.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;
import app.weltalor.dialogs.BlacklistSinkCallback;
import app.weltalor.dialogs.DelayLabelSeekBarListener;
import app.weltalor.dialogs.DeviceDelaySaver;
import app.weltalor.dialogs.ProgressUpClickHandler;
import app.weltalor.dialogs.SeekBarDecrementListener;
import app.weltalor.dialogs.popup.ActionPopupWindow;
import app.weltalor.util.CommonUtils;
import app.weltalor.util2.RepeatingClickListener;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * OnClickListener adapter for PopupMenu options.
 */
public final class OptionClickListener implements View.OnClickListener {
    /**
     * Parent options popup.
     */
    public final ActionPopupWindow host;

    /**
     * Option index.
     */
    public final int index;

    /**
     * Option id.
     */
    public final int option;

    /**
     * Constructor.
     * @param host Parent options popup
     * @param index Option index
     * @param option Option id
     */
    public OptionClickListener(final ActionPopupWindow host, final int index, final int option) {
        this.host = host;
        this.index = index;
        this.option = option;
    }

    @Override
    public void onClick(final View v) {
        final PopupWindow popupWindow = host.popupWindow;
        // When the host has no listener no dialog opens, but the keepOpen check at the end still
        // runs.
        final SinkMenuCallback data = (SinkMenuCallback) host.listener;

        if (data != null) {
            final PopupMenuClickListener listener = data.menuListener;
            // Both casts throw ClassCastException if the menu listener was set up with another
            // payload or source type.
            final SinkDevice sink = (SinkDevice) listener.payload;
            final SinksFragment fragment = (SinksFragment) listener.source;

            // Options 0 to 5 each open one dialog; any other id opens nothing, but the popup is
            // still dismissed.
            switch (option) {
                case 0: { // Remove virtual device
                    final MaterialDialog.Builder builder = new MaterialDialog.Builder(fragment.requireActivity());

                    // The alias is shortened with CommonUtils.ellipsize at 20 in both the title
                    // and the body text.
                    builder.title = fragment.getString(R.string.menu_remove_virtual, CommonUtils.ellipsize(sink.getAlias(), 20));
                    builder.content(fragment.getString(R.string.confirm_remove_virtual, CommonUtils.ellipsize(sink.getAlias(), 20)));
                    builder.positiveText(R.string.dialog_ok);
                    builder.negativeText(R.string.dialog_cancel);
                    builder.icon = ContextCompat.getDrawable(WeltaLorApplication.getAppContext(), R.drawable.ic_close_white_24px);
                    // Confirmation reuses SinkMenuCallback with code 1, passing the same menu
                    // listener and anchor view.
                    builder.onPositiveCallback = new SinkMenuCallback(listener, data.anchorView, 1);
                    builder.onNegativeCallback = new ActionDispatcher(9);

                    // With autoDismiss off, pressing a button does not close the dialog by itself;
                    // tapping outside can still cancel it.
                    builder.autoDismiss = false;
                    builder.cancelable = true;
                    builder.canceledOnTouchOutside = true;

                    // Setup and show dialog
                    builder.show();
                    break;
                }

                case 1: { // Rename device
                    final Context activity = fragment.requireActivity();
                    // Text input starts with the current alias and accepts 1 to 50 characters; the
                    // entered text is passed to a TextChangeListener wrapping the menu listener.
                    final MaterialInputDialogBuilder builder = new MaterialInputDialogBuilder(activity);

                    builder.title = fragment.getString(R.string.menu_rename, sink.getAlias());
                    builder.icon = ContextCompat.getDrawable(activity, R.drawable.ic_edit_white_24px);
                    builder.inputType = InputType.TYPE_CLASS_TEXT;
                    builder.setLengthRange(1, 50);
                    builder.text = sink.getAlias();
                    builder.callback = new TextChangeListener(data.menuListener);

                    builder.buildDialog();
                    break;
                }

                case 2: { // Delay
                    // Create formatters for displaying rounded delay values
                    final NumberFormat zeroDigitsNumberFormat = NumberFormat.getInstance();
                    zeroDigitsNumberFormat.setMinimumFractionDigits(0);
                    zeroDigitsNumberFormat.setMaximumFractionDigits(0);
                    final NumberFormat secondNumberFormat = NumberFormat.getInstance();
                    secondNumberFormat.setMinimumFractionDigits(2);
                    secondNumberFormat.setMaximumFractionDigits(2);

                    // Inflate layout
                    final View view = View.inflate(fragment.requireActivity(), R.layout.dialog_buffer_time, null);

                    // Setup description
                    final TextView descriptionText = view.findViewById(R.id.buffer_time_description);
                    descriptionText.setText(R.string.title_option_delay_description);

                    // Setup current value display
                    final TextView currentValueText = view.findViewById(R.id.buffer_time_current_value);
                    // getDeviceDelay() is scaled by 1000 and shown as whole milliseconds, e.g. 0.25
                    // becomes "+ 250ms".
                    currentValueText.setText(
                            "+ " + zeroDigitsNumberFormat.format(sink.getDeviceDelay() * 1000.0f) + "ms");

                    // Setup seek bar
                    final DiscreteSeekBar bar = view.findViewById(R.id.buffer_time_seekbar);
                    // Progress is the delay scaled by 1000 and truncated to an int, so a delay of
                    // 0.25 gives 250. The range 0 to 10000 therefore covers delays from 0 to 10.
                    bar.setMin(0);
                    bar.setMax(10000);
                    bar.setProgress((int)(sink.getDeviceDelay() * 1000.0f));
                    // The label listener keeps the "+ Nms" text in step as the bar moves.
                    bar.setOnProgressChangeListener(new DelayLabelSeekBarListener(listener, currentValueText, zeroDigitsNumberFormat));

                    // Setup buttons
                    final Button decreaseButton = view.findViewById(R.id.button_decrease);
                    // The decrease and increase buttons step the same bar through touch listeners,
                    // so changes from the buttons and from dragging both land in the bar's
                    // progress.
                    decreaseButton.setOnTouchListener(new RepeatingClickListener(400, 20, new SeekBarDecrementListener(bar)));
                    final Button increaseButton = view.findViewById(R.id.button_increase);
                    increaseButton.setOnTouchListener(new RepeatingClickListener(400, 20, new ProgressUpClickHandler(bar)));

                    // Create dialog
                    final Context context = fragment.requireActivity();
                    final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                    builder.title(R.string.menu_delay);
                    builder.customView(view, false);
                    final Resources resources = context.getResources();
                    builder.icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_timelapse_white_24px, null);
                    builder.positiveText(R.string.dialog_ok);
                    builder.negativeText(R.string.dialog_cancel);
                    // DeviceDelaySaver gets the bar and reads the chosen value from it when OK is
                    // pressed.
                    builder.onPositiveCallback = new DeviceDelaySaver(listener, bar);
                    builder.show();
                    break;
                }

                case 4: { // Create virtual device
                    // Only AirPlaySink devices can be copied; for any other type airPlaySink stays
                    // null and no dialog opens.
                    AirPlaySink airPlaySink = null;
                    if (sink instanceof AirPlaySink) {
                        final AirPlaySink sourceSink = (AirPlaySink) sink;
                        // The copy's id is the source id with "-virtual-seed" appended.
                        airPlaySink = new AirPlaySink(sourceSink.id + "-virtual-seed");
                        // The RAOP port wins when it is positive, otherwise the base port is used.
                        // For example, port 7000 with RAOP port 0 gives 7000, which is stored in
                        // both the base and the RAOP port of the copy.
                        final int selectedPort = (sourceSink.raopPriority > 0 ?
                                sourceSink.raopPriority : sourceSink.priority);
                        airPlaySink.defaultAlias = sourceSink.getAlias();
                        airPlaySink.host = sourceSink.host;
                        airPlaySink.priority = selectedPort;
                        airPlaySink.raopPriority = selectedPort;
                        // Each of the three nullable settings uses the source's override when it
                        // is set and otherwise falls back to the source's plain field.
                        airPlaySink.legacyReady = (sourceSink.supportsEncryption != null ?
                                sourceSink
                                        .supportsEncryption : sourceSink.legacyReady);
                        airPlaySink.serverName = sourceSink.serverName;
                        airPlaySink.hostName = sourceSink.hostName;
                        airPlaySink.iconSet = (sourceSink.metadataAllowed != null ?
                                sourceSink
                                        .metadataAllowed : sourceSink.iconSet);
                        airPlaySink.artworkSupported = (sourceSink.artworkAllowed != null ?
                                sourceSink
                                        .artworkAllowed : sourceSink.artworkSupported);
                        airPlaySink.volumeControlAllowed = sourceSink.volumeControlAllowed;
                        // The copy starts as virtual, not discovered and not connected, on RAOP.
                        airPlaySink.volumeSynced = true;
                        airPlaySink.raopReady = false;
                        airPlaySink.connectedAddress = null;
                        airPlaySink.protocolType = 2;
                    }

                    if (airPlaySink != null) {
                        // Opens the add-receiver dialog prefilled from the copy; the copy is not
                        // stored here.
                        fragment.showAddReceiverDialog(airPlaySink);
                    }
                    break;
                }

                case 3: { // Blacklist device
                    final MaterialDialog.Builder builder = new MaterialDialog.Builder(fragment.requireActivity());
                    builder.title = fragment.getString(R.string.menu_blacklist_device, sink.getAlias());
                    builder.content(R.string.dialog_blacklist_device);
                    builder.positiveText(R.string.dialog_ok);
                    builder.negativeText(R.string.dialog_cancel);
                    // The blacklist callback receives the menu listener and anchor view and acts
                    // only on OK.
                    builder.onPositiveCallback = new BlacklistSinkCallback(listener, data.anchorView);
                    builder.show();
                    break;
                }

                case 5: { // Individual audio format
                    // Builds the choice list as the localized default entry followed by every
                    // entry of dlna_audio_formats.
                    final ArrayList<CharSequence> formatItems = new ArrayList<>(Arrays.asList(
                            fragment.requireContext().getResources().getTextArray(R.array.dlna_audio_formats)));
                    formatItems.add(0, fragment.requireContext().getResources().getText(R.string.audio_format_default));
                    final MaterialDialog.Builder builder = new MaterialDialog.Builder(fragment.requireActivity());
                    builder.title(R.string.menu_individual_audio_format);
                    final CharSequence[] items = formatItems.toArray(new CharSequence[formatItems
                            .size()]);
                    // Assigns a new list to builder.items and then fills it.
                    Collections.addAll(builder.items = new ArrayList<>(), items);

                    // Throws ClassCastException if this option is shown for a device that is not a
                    // DlnaSinkDevice.
                    DlnaSinkDevice dlnaSink = (DlnaSinkDevice) sink;
                    // Stored codec index is shifted by one to make room for the default entry
                    final int deviceCodecIndex =
                            WeltaLorApplication.preferences.getInt("deviceCodec" + dlnaSink.id, -1)
                                    + 1;
                    final TextChangeListener listener2 = new TextChangeListener(listener);
                    // With no saved codec the default of -1 becomes 0, which selects the default
                    // entry; a saved 2 becomes 3, the third format after the default.
                    builder.selectedIndex = deviceCodecIndex;
                    // The same TextChangeListener wrapper type used for rename receives the
                    // single-choice result.
                    builder.listCallbackSingleChoice = listener2;
                    builder.show();


                    break;
                }
            }

            // Dismiss popup window
            popupWindow.dismiss();
        }


        // Runs whether or not the host had a listener, so a keepOpen item with no listener leaves
        // the popup open, while an item without keepOpen closes it here.
        if (!host.items.get(index).keepOpen) {
            popupWindow.dismiss();
        }
    }
}
