/*
 * Dialog callback that creates a new RootCheckTask on the settings fragment, stores it in
 * discoveryTask and executes it with no arguments. Each click replaces the stored reference.
 */
package app.weltalor.dialogs;

public final class StartTaskCallback implements d.a.a.g_2.e_2 {
    public final SettingsFragment host;

    public StartTaskCallback(final SettingsFragment host) {
        this.host = host;
    }

    @Override
    public final void a(final d.a.a.g_2 dialog, final d.a.a.b_2 action) {
        final SettingsFragment value = this.host;
        value.discoveryTask = value.new RootCheckTask();
        value.discoveryTask.execute(new Void[0]);
    }
}
