package unnamed;

import android.view.View;
import android.widget.CheckedTextView;

import app.weltalor.WeltaLorApplication;

/**
 * Follow-ups of settings check boxes, picked by kind; the box is already toggled. 0 and 2 store the
 * capture-display and PTP-timing choices, 4 the preferred AirPlay transport (1 AirPlay 2, else 0).
 */
public final class PreferenceToggleListener implements View.OnClickListener {
    public final int kind;

    public PreferenceToggleListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        boolean checked = ((CheckedTextView) view).isChecked();
        switch (kind) {
            case 0:
                WeltaLorApplication.preferences.edit().putBoolean("mediaProjectionDefaultDisplayOnly", checked).apply();
                break;
            case 2:
                WeltaLorApplication.preferences.edit().putBoolean("airplay2_prefer_ptp_timing", checked).apply();
                break;
            case 4:
                WeltaLorApplication.preferences.edit().putInt("airplay_preferred_transport_mode", checked ? 1 : 0).apply();
                break;
        }
    }
}
