package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Edge-to-edge insets of the main screen (API 35 and up). With a colour it pads the coordinator below
 * the status bar and paints that strip; kind 0x12 pads the pager container at the sides and above the
 * navigation bar; kind 0x13 pads the toolbar at the sides. The insets pass on to the children.
 */
public final class StatusBarInsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;
    public final int statusBarColor;

    public StatusBarInsetsListener(int statusBarColor, Activity activity) {
        this.kind = 0;
        this.statusBarColor = statusBarColor;
    }

    public StatusBarInsetsListener(int kind) {
        this.kind = kind;
        this.statusBarColor = 0;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getSystemWindowInsets();
        if (kind == 0x12) {
            view.setPadding(bars.left, 0, bars.right, bars.bottom);
        } else if (kind == 0x13) {
            view.setPadding(bars.left, 0, bars.right, 0);
        } else {
            view.setPadding(0, bars.top, 0, 0);
            view.setBackgroundColor(statusBarColor);
        }
        return insets;
    }
}
