/*
 * Closes the popup when a touch lands outside its window and consumes that event; any other touch
 * returns false so the window handles it normally.
 */
package app.weltalor.dialogs.popup;

import android.view.MotionEvent;
import android.view.View;

public final class PopupTouchInterceptor implements View.OnTouchListener {

    public final PopupBase popup;

    public PopupTouchInterceptor(PopupBase popup) {
        this.popup = popup;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popup.popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
