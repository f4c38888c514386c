/*
 * Wraps platform AccessibilityNodeInfo.AccessibilityAction objects together with an action id, an
 * optional ActionCommand and an argument class, and builds a fixed table of standard actions when
 * the class loads. Only eight of those actions are kept in public constants; the rest are
 * constructed in the static block and not stored. Each constructor either keeps a supplied
 * platform action or creates one from the id and label. equals and hashCode look only at the
 * wrapped action, and toString names the action from its id through NodeInfoCompat, falling back
 * to the action's label.
 */
package unnamed;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityActionCompat
{
    /**
     * Constants filled once by the static block below; the eight assignments there are the only
     * writes.
     */
    public static final AccessibilityActionCompat ACTION_CLICK;
    public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD;
    public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD;
    public static final AccessibilityActionCompat ACTION_EXPAND;
    public static final AccessibilityActionCompat ACTION_COLLAPSE;
    public static final AccessibilityActionCompat ACTION_DISMISS;
    public static final AccessibilityActionCompat ACTION_SCROLL_UP;
    public static final AccessibilityActionCompat ACTION_SCROLL_DOWN;

    /**
     * Declared as Object, but getId2 and toString cast it to AccessibilityAction. The constructor
     * replaces a null argument with a newly built action, so it is never null after construction.
     */
    public final Object action;
    /**
     * Id as given to the constructor and used by toString; getId2 reads the id from the wrapped
     * action instead, so the two match only when the constructor built the action or the supplied
     * action carries the same id.
     */
    public final int actionId;
    /**
     * Optional command; every instance built in the static block passes null here.
     */
    public final ActionCommand requirement;

    /**
     * Class passed last to the constructor; in the static block it is either null or an argument
     * class such as GranularityArgs or SelectionArgs.
     */
    public final Class<?> viewClass;

    static
    {
        // Fallback for platforms without the scroll-in-direction action
        AccessibilityNodeInfo.AccessibilityAction fallbackAction = null;
        // Legacy ids are single bits, each double the one before, from 1 up to 2097152; with a
        // null action the constructor builds each platform action with a null label.
        new AccessibilityActionCompat(1, (String) null);
        new AccessibilityActionCompat(2, (String) null);
        new AccessibilityActionCompat(4, (String) null);
        new AccessibilityActionCompat(8, (String) null);
        ACTION_CLICK = new AccessibilityActionCompat(16, (String) null);
        new AccessibilityActionCompat(32, (String) null);
        new AccessibilityActionCompat(64, (String) null);
        new AccessibilityActionCompat(128, (String) null);
        new AccessibilityActionCompat(256, GranularityArgs.class);
        new AccessibilityActionCompat(512, GranularityArgs.class);
        new AccessibilityActionCompat(1024, HtmlElementArgs.class);
        new AccessibilityActionCompat(2048, HtmlElementArgs.class);
        ACTION_SCROLL_FORWARD = new AccessibilityActionCompat(4096, (String) null);
        ACTION_SCROLL_BACKWARD = new AccessibilityActionCompat(8192, (String) null);
        new AccessibilityActionCompat(16384, (String) null);
        new AccessibilityActionCompat(32768, (String) null);
        new AccessibilityActionCompat(65536, (String) null);
        new AccessibilityActionCompat(131072, SelectionArgs.class);
        ACTION_EXPAND = new AccessibilityActionCompat(262144, (String) null);
        ACTION_COLLAPSE = new AccessibilityActionCompat(524288, (String) null);
        ACTION_DISMISS = new AccessibilityActionCompat(1048576, (String) null);
        new AccessibilityActionCompat(2097152, TextArgs.class);
        // Here the platform's predefined action object is passed in, so the constructor keeps it
        // and the android.R.id value is stored only as actionId.
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN,
                android.R.id.accessibilityActionShowOnScreen, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION,
                android.R.id.accessibilityActionScrollToPosition, null, null, ScrollPositionArgs.class);
        ACTION_SCROLL_UP = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP,
                android.R.id.accessibilityActionScrollUp, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT,
                android.R.id.accessibilityActionScrollLeft, null, null, null);
        ACTION_SCROLL_DOWN = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN,
                android.R.id.accessibilityActionScrollDown, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT,
                android.R.id.accessibilityActionScrollRight, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP,
                android.R.id.accessibilityActionPageUp, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN,
                android.R.id.accessibilityActionPageDown, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT,
                android.R.id.accessibilityActionPageLeft, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT,
                android.R.id.accessibilityActionPageRight, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK,
                android.R.id.accessibilityActionContextClick, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS,
                android.R.id.accessibilityActionSetProgress, null, null, ProgressArgs.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW,
                android.R.id.accessibilityActionMoveWindow, null, null, WindowMoveArgs.class);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP,
                android.R.id.accessibilityActionShowTooltip, null, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP,
                android.R.id.accessibilityActionHideTooltip, null, null, null);
        int sdkInt;
        // SDK_INT is read once into sdkInt and reused below. Under API 30 the action argument is
        // null, so the constructor builds a plain action from the resource id instead of using the
        // platform constant.
        new AccessibilityActionCompat((sdkInt = Build.VERSION.SDK_INT) >= 30
                ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null,
                android.R.id.accessibilityActionPressAndHold, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null,
                android.R.id.accessibilityActionImeEnter, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null,
                android.R.id.accessibilityActionDragStart, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null,
                android.R.id.accessibilityActionDragDrop, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null,
                android.R.id.accessibilityActionDragCancel, null, null, null);
        new AccessibilityActionCompat(sdkInt >= 33
                ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null,
                android.R.id.accessibilityActionShowTextSuggestions, null, null, null);
        // From API 34 the action comes from ScrollInDirectionHelper; below that fallbackAction is
        // null, which again makes the constructor build one from the id.
        new AccessibilityActionCompat(sdkInt >= 34 ? ScrollInDirectionHelper.getAction() : fallbackAction,
                android.R.id.accessibilityActionScrollInDirection, null, null, null);
    }

    /**
     * Primary constructor that the other two delegate to. actionName is read only when action is
     * null, as the label of the newly built platform action.
     */
    public AccessibilityActionCompat(Object action, int actionId, CharSequence actionName, ActionCommand requirement,
            Class<?> viewClass)
    {
        this.actionId = actionId;
        this.requirement = requirement;
        if (action == null)
            this.action = new AccessibilityNodeInfo.AccessibilityAction(actionId, actionName);
        else
            this.action = action;

        this.viewClass = viewClass;
    }

    /**
     * Action with an argument class and no label.
     */
    public AccessibilityActionCompat(int actionId, Class<?> viewClass)
    {
        this(null, actionId, null, null, viewClass);
    }

    /**
     * Action with a label and no argument class.
     */
    public AccessibilityActionCompat(int actionId, String actionName)
    {
        this(null, actionId, actionName, null, null);
    }

    public final int getId2()
    {
        // Throws ClassCastException if the stored action is not an AccessibilityAction.
        return ((AccessibilityNodeInfo.AccessibilityAction) action).getId();
    }

    /**
     * Equality depends only on the wrapped action objects; actionId, requirement and viewClass are
     * ignored, so two instances differing only in those fields compare equal.
     */
    public final boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        if (!(obj instanceof AccessibilityActionCompat))
            return false;

        Object actionRef = ((AccessibilityActionCompat) obj).action;
        if (action == null)
        {
            if (actionRef != null)
                return false;

        }
        else if (!action.equals(actionRef))
            return false;

        return true;
    }


    /**
     * Matches equals by hashing only the wrapped action, with 0 for a null action.
     */
    public final int hashCode()
    {
        int result = 0;
        if (action != null)
            result = action.hashCode();

        return result;
    }


    public final String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("AccessibilityActionCompat: ");
        // The id is mapped to a constant name; when that lookup yields "ACTION_UNKNOWN" and the
        // action has a label, the label is shown instead. For example, a custom id labelled
        // "Archive" prints "AccessibilityActionCompat: Archive", and an unknown id without a label
        // prints "AccessibilityActionCompat: ACTION_UNKNOWN".
        String actionName = NodeInfoCompat.getActionName(actionId);

        if (actionName.equals("ACTION_UNKNOWN") && ((AccessibilityNodeInfo.AccessibilityAction) action).getLabel() != null)
            actionName = ((AccessibilityNodeInfo.AccessibilityAction) action).getLabel().toString();

        stringBuilder.append(actionName);


        return stringBuilder.toString();
    }
}
