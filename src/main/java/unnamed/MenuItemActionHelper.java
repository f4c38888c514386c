package unnamed;

import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;

/**
 * Mode 0 wraps an action menu item view, and mode 1 wraps an overflow holder. The casts below rely
 * on that pairing.
 */
public final class MenuItemActionHelper extends TouchForwardingListener {
    public final View view;
    public final int mode;

    public MenuItemActionHelper(ActionMenuItemView itemView) {
        super(itemView);
        mode = 0;
        view = itemView;
    }

    public MenuItemActionHelper(MenuViewHolder menuPopupHelper, MenuViewHolder popupItem) {
        super(popupItem);
        mode = 1;
        view = menuPopupHelper;
    }

    @Override
    public ShowablePopup getPopup() {
        // Null is returned whenever any link in the chain is missing.
        switch (mode) {
        case 0:
            MenuPopup popup = null;
            final ActionMenuItemView parent = (ActionMenuItemView) (view);
            final PopupCallbackBase invoker = parent.mPopupCallback;
            if (invoker != null) {
                final ItemPopupCallback itemImpl = (ItemPopupCallback) invoker;
                final PopupProvider provider = itemImpl.controller.actionButtonPopup;
                if (provider != null) {
                    popup = provider.getMenuPopup();
                }
            }
            return popup;
        default:
            MenuPopup listView = null;
            final MenuViewHolder parent1 = (MenuViewHolder) this.view;
            PopupProvider provider = parent1.popupController.overflowPopup;
            if (provider != null) {
                listView = provider.getMenuPopup();
            }
            return listView;
        }
    }

    @Override
    public boolean tryForward() {
        switch (mode) {
        case 0:
            // Invoke the item, then report whether its popup is showing.
            ActionMenuItemView parent = (ActionMenuItemView) (view);
            final MenuItemInvoker invoker = parent.mItemInvoker;
            // If there is no invoker or the invocation fails, the popup is not checked.
            if (invoker == null || !invoker.invokeItem(parent.mItemData)) {
                return false;
            }

            // Success counts only if invoking produced a showing popup.
            final ShowablePopup popup = getPopup();
            return popup != null && popup.isShowing();
        default:
            MenuViewHolder parent1 = (MenuViewHolder) this.view;
            MenuPopupController popupHelper = parent1.popupController;
            // Mode 1 always reports success once the open is requested, even before the menu
            // shows.
            popupHelper.showOverflowMenu();
            return true;
        }
    }

    // Mode 1 hides the overflow menu unless an open is still pending.
    @Override
    public boolean dismissPopup() {
        switch (mode) {
        case 0:
            return super.dismissPopup();
        default:
            MenuViewHolder parent1 = (MenuViewHolder) this.view;
            MenuPopupController popupHelper = parent1.popupController;
            // The hide is skipped, not deferred, while an open is pending.
            if (popupHelper.pendingOpen != null) {
                return false;
            }
            popupHelper.hideOverflowMenu();
            return true;
        }
    }


}
