package unnamed;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.weltalor.StreamControlBroadcastReceiver;
import app.weltalor.dialogs.SinkConnectClickListener;
import app.weltalor.dialogs.SinkSeekBarListener;
import app.weltalor.storage.AppSettings;
import app.weltalor.trial.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * One row per receiver: its state icon (tap to connect or disconnect), name, volume slider and
 * options icon.
 */
public final class SinkAdapter extends ArrayAdapter<SinkDevice> {
    public final SinksFragment fragment;

    public SinkAdapter(SinksFragment fragment, Context context) {
        super(context, R.layout.list_item_sink);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_sink, parent, false);
        }
        final SinkDevice item = getItem(position);
        TextView textView = view.findViewById(R.id.sinkText);
        ImageView iconView = view.findViewById(R.id.sinkIcon);
        textView.setText(item.getAlias());
        // Quick-connect receivers get a flash marker, coloured while connected, unless the
        // microphone is the audio source.
        if (StreamControlBroadcastReceiver.getQuickConnectSinks().contains(item) && AppSettings.getRecordingSource() != 1) {
            textView.setText(textView.getText() + (item.state == ConnectionState.CONNECTED
                    ? " [img src=ic_flash_on_white_24px color=sink_state_CONNECTED alpha=155/]"
                    : " [img src=ic_flash_on_white_24px color=icon_base_color alpha=40/]"));
        }
        iconView.setImageDrawable(SinkDevice.getStateDrawable(item.getClass(), item.state, false));
        iconView.setOnClickListener(new SinkConnectClickListener(this, item));

        DiscreteSeekBar seekBar = view.findViewById(R.id.sinkSeekbar);
        // Cleared before setProgress, so a recycled row does not report to the previous item.
        seekBar.setOnProgressChangeListener(null);
        seekBar.setProgress(item.getVolume());
        if (item.supportsVolume()) {
            seekBar.setEnabled(true);
            seekBar.setOnProgressChangeListener(new SinkSeekBarListener(this, item));
            seekBar.setVisibility(View.VISIBLE);
        } else {
            seekBar.setEnabled(false);
            seekBar.setVisibility(View.GONE);
        }
        view.findViewById(R.id.sinkSettingsIcon).setOnClickListener(new PopupMenuClickListener(item, fragment));
        // The slider is drawn in grey through a zero-saturation layer.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.0f);
        Paint greyscalePaint = new Paint();
        greyscalePaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        seekBar.setLayerType(View.LAYER_TYPE_HARDWARE, greyscalePaint);
        return view;
    }
}
