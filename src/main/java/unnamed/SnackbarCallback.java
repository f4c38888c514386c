package unnamed;

import com.google.android.material.snackbar.Snackbar;

/**
 * Forgets the battery snackbar once it is gone, so the next update builds a fresh one.
 */
public final class SnackbarCallback extends Snackbar.Callback {
    public final SinksFragment fragment;

    public SnackbarCallback(SinksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        if (fragment.showBatterySnackbar == snackbar) {
            fragment.showBatterySnackbar = null;
        }
    }
}
