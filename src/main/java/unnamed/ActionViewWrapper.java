package unnamed;

import android.view.CollapsibleActionView;
import android.view.View;
import android.widget.FrameLayout;

public final class ActionViewWrapper extends FrameLayout
    implements CollapsibleView
{

    public final CollapsibleActionView actionView;

    /**
     * view must implement CollapsibleActionView, or the cast throws ClassCastException. It becomes
     * this frame's child.
     */
    public ActionViewWrapper(View view)
    {
        super(view.getContext());
        actionView = (CollapsibleActionView)view;
        addView(view);
    }
}
