package unnamed;

import android.os.SystemClock;
import android.widget.AutoCompleteTextView;

public final class DropdownDismissListener implements AutoCompleteTextView.OnDismissListener {
    public final DropdownHost owner;

    public DropdownDismissListener(DropdownHost owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        // The flag and timestamp are set before the shown state changes. uptimeMillis stops in
        // deep sleep, so compare it only with other uptime values.
        owner.popupDismissed = true;
        owner.dismissedAtMillis = SystemClock.uptimeMillis();
        owner.setDropdownShown(false);
    }
}
