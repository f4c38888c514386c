package unnamed;

import android.view.View;
import android.widget.AdapterView;

import app.weltalor.WeltaLorApplication;

import java.util.concurrent.Callable;

/**
 * Stores a settings spinner's position under prefKey, then runs the callback. The spinner
 * reports its initial selection once while the screen is set up; that first call is skipped.
 */
public final class SpinnerPreferenceListener implements AdapterView.OnItemSelectedListener {
    public final int[] selectionCount;
    public final String prefKey;
    public final Callable callback;

    public SpinnerPreferenceListener(int[] selectionCount, String prefKey, Callable callback) {
        this.selectionCount = selectionCount;
        this.prefKey = prefKey;
        this.callback = callback;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        selectionCount[0]++;
        if (selectionCount[0] > 1) {
            WeltaLorApplication.preferences.edit().putInt(prefKey, position).apply();
            // The preference is written already; a failing callback is ignored.
            try {
                callback.call();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        // A spinner with entries always has a selection.
    }
}
