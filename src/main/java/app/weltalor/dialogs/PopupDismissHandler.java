/*
 * Pairs a DeviceMenuOnClickListener with the view its popup was opened from, and is used as the
 * popup's item-click listener.
 */
package app.weltalor.dialogs;

import android.view.View;

import app.weltalor.dialogs.popup.ActionPopupWindow;

public final class PopupDismissHandler implements ActionPopupWindow.OnActionItemClickListener {
    public final DeviceMenuOnClickListener menu;
    public final View anchor;

    public PopupDismissHandler(final DeviceMenuOnClickListener menu, final View anchor) {
        this.menu = menu;
        this.anchor = anchor;
    }
}
