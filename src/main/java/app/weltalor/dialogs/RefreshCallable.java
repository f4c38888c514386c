/*
 * Each time it is called, runs one method on the stored settings fragment and returns null, so a
 * Callable-based caller gets no result value.
 */
package app.weltalor.dialogs;

import java.util.concurrent.Callable;

import unnamed.SettingsFragment;

public final class RefreshCallable implements Callable {
    public final SettingsFragment fragment;

    public RefreshCallable(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final Object call() {
        this.fragment.bindSonosBuffer();
        return null;
    }
}
