// A small stand-in for AnderWeb's discreteSeekBar (org.adw.library.widgets.discreteseekbar),
// written for this project: the library is not served, so only what the program uses is here,
// built on the framework's SeekBar.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A seek bar over whole values from min to max (0 and 100 by default). While the thumb is dragged
 * a small popup above it shows the current value, unless setIndicatorPopupEnabled(false).
 */
public class DiscreteSeekBar extends FrameLayout {

    /**
     * Told about value changes (also those made by code, with fromUser false) and about the
     * start and end of a drag.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        default void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        }

        default void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        }
    }

    private final SeekBar bar;
    private int min = 0;
    private int max = 100;
    private OnProgressChangeListener listener;
    private boolean movedByAnimation;
    private boolean indicatorPopupEnabled = true;
    private PopupWindow indicator;
    private TextView indicatorText;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new SeekBar(context);
        bar.setMax(max - min);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateIndicator();
                if (listener != null) {
                    listener.onProgressChanged(DiscreteSeekBar.this, min + progress, fromUser || movedByAnimation);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showIndicator();
                if (listener != null) {
                    listener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hideIndicator();
                if (listener != null) {
                    listener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setIndicatorPopupEnabled(boolean enabled) {
        this.indicatorPopupEnabled = enabled;
        if (!enabled) {
            hideIndicator();
        }
    }

    /**
     * Sets the lowest value; the current value is kept when it is still in range, else clamped.
     */
    public void setMin(int min) {
        int value = getProgress();
        this.min = min;
        if (max < min) {
            max = min;
        }
        applyRange(value);
    }

    /**
     * Sets the highest value; the current value is kept when it is still in range, else clamped.
     */
    public void setMax(int max) {
        int value = getProgress();
        this.max = max;
        if (min > max) {
            min = max;
        }
        applyRange(value);
    }

    private void applyRange(int value) {
        bar.setMax(max - min);
        setProgress(value);
    }

    public int getProgress() {
        return min + bar.getProgress();
    }

    /**
     * Sets the value, clamped to min..max; the listener hears of a change with fromUser false.
     */
    public void setProgress(int value) {
        int clamped = Math.max(min, Math.min(max, value));
        bar.setProgress(clamped - min);
    }

    /**
     * Moves the thumb to a position between two values, as an animation does; the value follows
     * the nearest whole position and, being moved by the thumb, is reported as a user change.
     */
    public void setAnimationPosition(float position) {
        int value = Math.max(min, Math.min(max, Math.round(position)));
        movedByAnimation = true;
        try {
            bar.setProgress(value - min);
        } finally {
            movedByAnimation = false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (bar != null) {
            bar.setEnabled(enabled);
        }
    }

    /**
     * Also given to the inner bar, which is what accessibility services focus.
     */
    @Override
    public void setContentDescription(CharSequence description) {
        super.setContentDescription(description);
        // Called by View's constructor for android:contentDescription, before the bar exists.
        if (bar != null) {
            bar.setContentDescription(description);
        }
    }

    private void showIndicator() {
        if (!indicatorPopupEnabled || getWindowToken() == null) {
            return;
        }
        if (indicator == null) {
            indicatorText = new TextView(getContext());
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            indicatorText.setPadding(pad, pad / 2, pad, pad / 2);
            indicatorText.setGravity(Gravity.CENTER);
            indicatorText.setBackgroundColor(0xCC000000);
            indicatorText.setTextColor(0xFFFFFFFF);
            indicator = new PopupWindow(indicatorText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            indicator.setTouchable(false);
            indicator.setClippingEnabled(false);
        }
        indicatorText.setText(String.valueOf(getProgress()));
        indicatorText.measure(0, 0);
        int[] offset = indicatorOffset();
        indicator.showAsDropDown(this, offset[0], offset[1]);
    }

    private void updateIndicator() {
        if (indicator == null || !indicator.isShowing()) {
            return;
        }
        indicatorText.setText(String.valueOf(getProgress()));
        indicatorText.measure(0, 0);
        int[] offset = indicatorOffset();
        indicator.update(this, offset[0], offset[1], -1, -1);
    }

    /** Offset from the bar's lower left corner that puts the popup centred above the thumb. */
    private int[] indicatorOffset() {
        Rect thumb = bar.getThumb() != null ? bar.getThumb().getBounds() : new Rect();
        int thumbCenter = bar.getLeft() + bar.getPaddingLeft() - bar.getThumbOffset() + thumb.centerX();
        int x = thumbCenter - indicatorText.getMeasuredWidth() / 2;
        int y = -getHeight() - indicatorText.getMeasuredHeight();
        return new int[]{x, y};
    }

    private void hideIndicator() {
        if (indicator != null && indicator.isShowing()) {
            indicator.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        hideIndicator();
        super.onDetachedFromWindow();
    }
}
