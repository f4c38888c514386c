package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver list's broadcast receivers, picked by kind: 0 notification access changed (snackbar),
 * 1 sink state changed (status dialogs), 2 sink list, volume, Wi-Fi or audio source changed.
 */
public final class FragmentReceiver extends BroadcastReceiver {
    public final SinksFragment fragment;
    public final int kind;

    public FragmentReceiver(SinksFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                fragment.updateListenerSnackbar();
                break;
            case 1:
                fragment.refreshDialogs();
                break;
            default:
                // Dropped while a volume slider is dragged, so the list does not jump under the finger.
                if (!fragment.refreshPending) {
                    fragment.refreshSinkList();
                    fragment.updateFloatingButton();
                    fragment.requireActivity().invalidateOptionsMenu();
                }
                break;
        }
    }
}
