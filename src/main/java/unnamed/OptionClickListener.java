package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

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
    public final OptionsPopup host;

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
    public OptionClickListener(final OptionsPopup host, final int index, final int option) {
        this.host = host;
        this.index = index;
        this.option = option;
    }

    /**
     * Opens the dialog for the chosen option. With no callback nothing is opened, and only the
     * keepOpen check at the end runs.
     */
    @Override
    public void onClick(final View v) {
        final PopupWindow popupWindow = host.popupWindow;
        final SinkMenuCallback data = host.callback;

        if (data != null) {
            final PopupMenuClickListener listener = data.menuListener;
            // The listener's device and fragment must be a SinkDevice and a SinksFragment; other
            // types throw ClassCastException here.
            final SinkDevice sink = (SinkDevice) listener.device;
            final SinksFragment fragment = (SinksFragment) listener.fragment;

            // Retrieve option id
            final int option = this.option;

            // Ids without a case open nothing but still dismiss the popup below.
            switch (option) {
                case 0: { // Remove virtual device
                    final DialogBuilder builder = new DialogBuilder(fragment.getHostActivity());

                    builder.title = fragment.formatString(R.string.menu_remove_virtual, CommonUtils.formatName(sink.getName()));
                    builder.content(fragment.formatString(R.string.confirm_remove_virtual, CommonUtils.formatName(sink.getName())));
                    builder.positiveText(R.string.dialog_ok);
                    builder.negativeText(R.string.dialog_cancel);
                    builder.icon = DrawableUtils.getDrawable(WeltaLorApplication.getAppContext(), R.drawable.ic_close_white_24px);
                    builder.onPositive = new SinkMenuCallback(listener, data.anchorView, 1);
                    builder.onNegative = new ActionDispatcher(9);

                    builder.autoDismiss = false;
                    builder.cancelable = true;
                    builder.canceledOnTouchOutside = true;

                    // Setup and show dialog
                    builder.show();
                    break;
                }

                case 1: { // Rename device
                    final HostActivity activity = fragment.getHostActivity();
                    final MaterialInputDialogBuilder builder = new MaterialInputDialogBuilder(activity);

                    builder.title = fragment.formatString(R.string.menu_rename, sink.getName());
                    builder.icon = DrawableUtils.getDrawable(activity, R.drawable.ic_edit_white_24px);
                    builder.inputType = 1;
                    builder.inputRange(1, 50);
                    builder.prefill = sink.getName();
                    builder.onInput = new TextChangeListener((PopupMenuClickListener) data.menuListener);

                    builder.show();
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
                    final View view = View.inflate(fragment.getHostActivity(), R.layout.dialog_buffer_time, null);

                    // Setup description
                    final TextView descriptionText = view.findViewById(R.id.buffer_time_description);
                    descriptionText.setText(R.string.title_option_delay_description);

                    // Setup current value display
                    final TextView currentValueText = view.findViewById(R.id.buffer_time_current_value);
                    // getDelay() is scaled by 1000 and shown as whole milliseconds, e.g. 0.25
                    // becomes "+ 250ms".
                    currentValueText.setText(
                            "+ " + zeroDigitsNumberFormat.format(sink.getDelay() * 1000.0f) + "ms");

                    // Setup seek bar
                    final DiscreteSeekBar bar = view.findViewById(R.id.buffer_time_seekbar);
                    bar.setMin(0);
                    bar.setMax(10000);
                    // The bar works in milliseconds, from 0 to 10000. The int cast truncates, so
                    // 0.2509 starts the bar at 250.
                    bar.setProgress((int)(sink.getDelay() * 1000.0f));
                    bar.setOnProgressChangeListener(new SinkStatusTracker(currentValueText, 12, zeroDigitsNumberFormat));

                    // Setup buttons
                    final Button decreaseButton = view.findViewById(R.id.button_decrease);
                    decreaseButton.setOnTouchListener(new RepeatTouchListener(new SeekBarStepper(bar, 0)));
                    final Button increaseButton = view.findViewById(R.id.button_increase);
                    increaseButton.setOnTouchListener(new RepeatTouchListener(new SeekBarStepper(bar, 1)));

                    // Create dialog
                    final Context context = fragment.getHostActivity();
                    final DialogBuilder builder = new DialogBuilder(context);
                    builder.titleRes(R.string.menu_delay);
                    builder.setCustomView(view, false);
                    final Resources resources = context.getResources();
                    final ThreadLocal<?> typedValues = ResourceCache.typedValues;
                    builder.icon = ResourceDrawables.getDrawable(resources, R.drawable.ic_timelapse_white_24px, null);
                    builder.positiveText(R.string.dialog_ok);
                    builder.negativeText(R.string.dialog_cancel);
                    builder.onPositive = new DialogActionCallback(listener, 4, bar);
                    builder.show();
                    break;
                }

                case 4: { // Create virtual device
                    AirPlaySink airPlaySink = null;
                    // Only AirPlay sinks are duplicated. For any other sink this case does nothing
                    // except dismiss the popup.
                    if (sink instanceof AirPlaySink) {
                        final AirPlaySink biplaneSink = (AirPlaySink) sink;
                        // The copy's id is the source id plus "-virtual-seed", e.g. "abc" becomes
                        // "abc-virtual-seed".
                        airPlaySink = new AirPlaySink(StringUtils.concat(new StringBuilder(), biplaneSink.id, "-virtual-seed"));
                        // The override wins when it is positive, otherwise the discovered latency
                        // is used. For example, latency 2000 with override 0 gives 2000, which is
                        // stored in both latency and latencyOverride of the copy.
                        final int selectedAudioLatency = (biplaneSink.latencyOverride > 0 ?
                                biplaneSink.latencyOverride : biplaneSink.latency);
                        airPlaySink.name = biplaneSink.getName();
                        airPlaySink.address = biplaneSink.address;
                        airPlaySink.latency = selectedAudioLatency;
                        airPlaySink.latencyOverride = selectedAudioLatency;
                        // Non-null overrides likewise take precedence for encryption, metadata and
                        // artwork.
                        airPlaySink.encrypted = (biplaneSink.encryptedOverride != null ?
                                biplaneSink
                                        .encryptedOverride : biplaneSink.encrypted);
                        airPlaySink.model = biplaneSink.model;
                        airPlaySink.features = biplaneSink.features;
                        airPlaySink.metadata = (biplaneSink.metadataOverride != null ?
                                biplaneSink
                                        .metadataOverride : biplaneSink.metadata);
                        airPlaySink.artwork = (biplaneSink.artworkOverride != null ?
                                biplaneSink
                                        .artworkOverride : biplaneSink.artwork);
                        airPlaySink.volumeMode = biplaneSink.volumeMode;
                        // The copy starts as virtual, not discovered and not connected.
                        airPlaySink.virtual = true;
                        airPlaySink.discovered = false;
                        airPlaySink.connected = false;
                        airPlaySink.deviceType = 2;
                    }

                    if (airPlaySink != null) {
                        fragment.showAddReceiverDialog(airPlaySink);
                    }
                    break;
                }

                case 3: { // Blacklist device
                    final DialogBuilder builder = new DialogBuilder(fragment.getHostActivity());
                    builder.title = fragment.formatString(R.string.menu_blacklist_device, sink.getName());
                    builder.contentRes(R.string.dialog_blacklist_device);
                    builder.positiveText(R.string.dialog_ok);
                    builder.negativeText(R.string.dialog_cancel);
                    builder.onPositive = new SinkMenuCallback(listener, data.anchorView, 2);
                    builder.show();
                    break;
                }

                case 5: { // Individual audio format
                    final ArrayList<CharSequence> formatItems = new ArrayList<>(Arrays.asList(
                            fragment.getHostContext().getResources().getTextArray(R.array.dlna_audio_formats)));
                    // The default entry goes first, so each list position is the stored codec
                    // index plus one.
                    formatItems.add(0, fragment.getHostContext().getResources().getText(R.string.audio_format_default));
                    final DialogBuilder builder = new DialogBuilder(fragment.getHostActivity());
                    builder.titleRes(R.string.menu_individual_audio_format);
                    final CharSequence[] items = (CharSequence[]) formatItems.toArray(new CharSequence[formatItems
                            .size()]);
                    // Items and a custom view exclude each other. The early return leaves onClick
                    // without dismissing the popup.
                    if (builder.customView != null) {
                        ErrorUtils.fail("You cannot set items() when you're using a custom view.");
                        return;
                    }
                    Collections.addAll(builder.items = new ArrayList<>(), items);

                    // The sink must be a DlnaSinkDevice, otherwise this cast throws
                    // ClassCastException.
                    DlnaSinkDevice dlnaSink = (DlnaSinkDevice) sink;
                    // Stored codec index is shifted by one to make room for the default entry
                    final int deviceCodecIndex =
                            WeltaLorApplication.preferences.getInt("deviceCodec" + dlnaSink.id, -1)
                                    + 1;
                    final TextChangeListener listener2 = new TextChangeListener(listener);
                    // A missing "deviceCodec" preference yields -1 + 1 = 0, selecting the default
                    // entry. A stored 2 selects position 3.
                    builder.selectedIndex = deviceCodecIndex;
                    builder.onItemSelected = listener2;
                    builder.show();


                    break;
                }
            }

            // Dismiss popup window
            popupWindow.dismiss();
        }


        // Runs whether or not a callback exists. When one does, the popup was already dismissed
        // above, so keepOpen only matters without a callback.
        if (!((MenuOption) host.options.get(index)).keepOpen) {
            popupWindow.dismiss();
        }
    }
}
