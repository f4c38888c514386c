package unnamed;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The rate prompt's settings (one per process). Its counters live in RatePreferences: install
 * date, launch and event counts, reminder time.
 */
public final class AuthState {
    public static AuthState instance;

    public final Context context;
    /**
     * Launches needed before the prompt.
     */
    public int launchThreshold = 10;
    /**
     * Events needed before the prompt; -1 turns the prompt off.
     */
    public int eventThreshold = -1;
    /**
     * Called back by the prompt's buttons.
     */
    public MaterialDialog.SingleButtonCallback listener;

    private AuthState(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthState getInstance(Context context) {
        if (instance == null) {
            instance = new AuthState(context);
        }
        return instance;
    }
}
