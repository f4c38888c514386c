package app.reboot;

import app.weltalor.activities.MainActivity;

/**
 * Holds the activity given at construction. The field is final and never reassigned.
 */
public final class ActivityHolder {
    /**
     * The activity.
     */
    public final MainActivity activity;

    /**
     * Constructs a new {@code ActivityHolder} object.
     *
     * @param activity The activity.
     */
    public ActivityHolder(final MainActivity activity) {
        this.activity = activity;
    }
}
