/*
 * When touch exploration changes and the owner's text view h exists with input type 0
 * (InputType.TYPE_NULL), view d is hidden from accessibility while exploration is on and exposed
 * again when it is off; in every other case nothing changes.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener
{
    public final gy owner;

    public TouchExplorationListener(gy owner) { this.owner = owner; }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled)
    {
        gy owner = this.owner;
        TextView textView = owner.h;
        if(textView != null && textView.getInputType() == 0)
        {
            owner.d.setImportantForAccessibility(enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }
}
