package unnamed;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import app.weltalor.activities.MainActivity;

import java.util.ArrayList;

/**
 * Buttons of the receiver list that lead to system permissions, picked by kind: 0 notification access
 * (to read the playing track), 1 the runtime permissions streaming needs, 2 battery optimization.
 */
public final class PermissionClickListener implements View.OnClickListener {
    public final SinksFragment fragment;
    public final int kind;

    public PermissionClickListener(SinksFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                break;
            case 1: {
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.RECORD_AUDIO);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissions.add(Manifest.permission.POST_NOTIFICATIONS);
                }
                ((MainActivity) fragment.requireActivity()).requestPermissionLauncher.launch(permissions.toArray(new String[0]));
                break;
            }
            default:
                fragment.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + fragment.requireContext().getPackageName())));
                break;
        }
    }
}
