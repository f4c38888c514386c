package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rate prompt's own preference file (install date, launch and event counts, reminder time).
 */
public final class RatePreferences {
    public static SharedPreferences of(Context context) {
        return context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
    }
}
