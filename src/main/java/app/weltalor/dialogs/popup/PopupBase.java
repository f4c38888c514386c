package app.weltalor.dialogs.popup;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * popupWindow base class.
 *
 *
 */
public class PopupBase {

    /**
     * Window manager.
     */
    public WindowManager windowManager;

    /**
     * Root view shown in the popup window.
     */
    public View anchorView;

    /**
     * PopupWindow object.
     */
    public PopupWindow popupWindow;


    /**
     * Constructor.
     *
     */
    public PopupBase(Context context) {
        // Create PopupWindow
        popupWindow = new PopupWindow(context);
        // Installed in the base constructor so every subclass closes on an ACTION_OUTSIDE touch.
        popupWindow.setTouchInterceptor(new PopupTouchInterceptor(this));

        // Get window manager
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    }
}
