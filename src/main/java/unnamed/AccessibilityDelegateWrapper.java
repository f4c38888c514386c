/*
 * Gives several unrelated widgets their accessibility behaviour through one delegate class. The
 * type passed to the constructor picks a case in each of the three overrides, and each case casts
 * the stored target to the class it expects. Every node-info case first lets the original platform
 * delegate fill the node and then adjusts it. Event population and action handling fall back to
 * the base class for types they don't handle. Types 0 and 5 appear in two overrides each, so the
 * dismiss action and the page-scroll actions put on the node are the same ones
 * performAccessibilityAction later carries out.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.weltalor.trial.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;

public final class AccessibilityDelegateWrapper extends AccessibilityDelegateCompat {
    /**
     * Chooses the behaviour: 0 is a dismiss handler, 1 a CheckableImageButton, 2 a button inside a
     * MaterialButtonToggleGroup, 3 a CalendarFragment toggle, 4 a NavigationMenuItemView and 5 a
     * PagerView; node info treats any value outside 0 to 4 as a pager.
     */
    public final int type;
    /**
     * Object the behaviour reads or drives; its runtime class must match the type, because each
     * case casts it without a check.
     */
    public final Object target;
    
    public AccessibilityDelegateWrapper(final int type, final Object target) {
        super();
        this.type = type;
        this.target = target;
    }
    
    @Override
    public void onPopulateAccessibilityEvent(final View view, final AccessibilityEvent accessibilityEvent) {
        final int type = this.type;
        final Object target = this.target;
        switch (type) {
            default: {
                super.onPopulateAccessibilityEvent(view, accessibilityEvent);
                break;
            }
            case 5: {
                final PagerView pagerView = (PagerView)target;
                super.onPopulateAccessibilityEvent(view, accessibilityEvent);
                // The event reports PagerView as its class and counts as scrollable only when the
                // adapter holds more than one item, so a missing adapter or a single page is not
                // scrollable.
                accessibilityEvent.setClassName((CharSequence)PagerView.class.getName());
                final PageItems pages = pagerView.adapter;
                final boolean scrollable = pages != null && ((ItemArray)pages).items.length > 1;
                accessibilityEvent.setScrollable(scrollable);
                // 4096: view scrolled event
                if (accessibilityEvent.getEventType() == 4096) {
                    // The adapter is read and null-checked again; when present, a page-2-of-5
                    // pager reports item count 5 with from and to both 2.
                    final PageItems pages2 = pagerView.adapter;
                    if (pages2 != null) {
                        accessibilityEvent.setItemCount(((ItemArray)pages2).items.length);
                        accessibilityEvent.setFromIndex(pagerView.currentItem);
                        accessibilityEvent.setToIndex(pagerView.currentItem);
                    }
                }
                break;
            }
            case 1: {
                super.onPopulateAccessibilityEvent(view, accessibilityEvent);
                // Copies the button's k field into the event's checked flag after the base class
                // has filled the event.
                accessibilityEvent.setChecked(((CheckableImageButton)target).k);
                break;
            }
        }
    }
    
    @Override
    public final void onInitializeAccessibilityNodeInfo(final View view, final NodeInfoCompat nodeInfoCompat) {
        final int type = this.type;
        final Object target = this.target;
        // The wrapped platform delegate, called first in every case so the standard node data is
        // in place before the case adds to it.
        final View.AccessibilityDelegate delegate = super.mOriginalDelegate;
        switch (type) {
            default: {
                delegate.onInitializeAccessibilityNodeInfo(view, nodeInfoCompat.info);
                nodeInfoCompat.setClassName(PagerView.class.getName());
                final PagerView pagerView = (PagerView)target;
                final PageItems pages = pagerView.adapter;
                nodeInfoCompat.info.setScrollable(pages != null && ((ItemArray)pages).items.length > 1);
                // 4096 / 8192: scroll forward / backward actions
                if (pagerView.canScrollHorizontally(1)) {
                    nodeInfoCompat.addAction(4096);
                }
                // Checked independently of the forward case, so a pager that can move both ways
                // exposes both actions, and one that can move only one way exposes one.
                if (pagerView.canScrollHorizontally(-1)) {
                    nodeInfoCompat.addAction(8192);
                    break;
                }
                break;
            }
            case 4: {
                delegate.onInitializeAccessibilityNodeInfo(view, nodeInfoCompat.info);
                final AccessibilityNodeInfo a3 = nodeInfoCompat.info;
                a3.setCheckable(((NavigationMenuItemView)target).E);
                break;
            }
            case 3: {
                delegate.onInitializeAccessibilityNodeInfo(view, nodeInfoCompat.info);
                final CalendarFragment calendarFragment = (CalendarFragment)target;
                String charSequence;
                // The click action's spoken label names the mode a click switches to: year
                // selection while the day selection view is visible, day selection otherwise.
                if (calendarFragment.daySelectionView.getVisibility() == 0) {
                    charSequence = calendarFragment.getString(R.string.mtrl_picker_toggle_to_year_selection);
                }
                else {
                    charSequence = calendarFragment.getString(R.string.mtrl_picker_toggle_to_day_selection);
                }
                // 16: click action
                nodeInfoCompat.addAction(new NodeAction(16, charSequence));
                break;
            }
            case 2: {
                delegate.onInitializeAccessibilityNodeInfo(view, nodeInfoCompat.info);
                final AccessibilityNodeInfo a4 = nodeInfoCompat.info;
                final MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup)target;
                final int x = MaterialButtonToggleGroup.x;
                // Index of the button among the visible buttons of the group, or -1
                int n2 = -1;
                // For children [visible button A, gone button B, view C], A raises the count to 1,
                // B is skipped as gone, and C takes index 1; a view not found among the children
                // keeps -1.
                if (view instanceof MaterialButton) {
                    int n4 = 0;
                    for (int n3 = 0; n3 < materialButtonToggleGroup.getChildCount(); ++n3) {
                        if (materialButtonToggleGroup.getChildAt(n3) == view) {
                            n2 = n4;
                            break;
                        }
                        if (materialButtonToggleGroup.getChildAt(n3) instanceof MaterialButton
                                && materialButtonToggleGroup.getChildAt(n3).getVisibility() != 8) {
                            n4++;
                        }
                    }
                }
                // Places the button as one cell in a single row: row 0 with span 1, the computed
                // column with span 1, not a heading, and the selected flag taken from the button's
                // v field.
                a4.setCollectionItemInfo(AccessibilityNodeInfo.CollectionItemInfo.obtain(0, 1, n2, 1, false, ((MaterialButton)view).v));
                break;
            }
            case 1: {
                delegate.onInitializeAccessibilityNodeInfo(view, nodeInfoCompat.info);
                final AccessibilityNodeInfo a5 = nodeInfoCompat.info;
                final CheckableImageButton checkableImageButton = (CheckableImageButton)target;
                // Checkable comes from the button's l field and checked from its k field, the same
                // k that event population reports.
                a5.setCheckable(checkableImageButton.l);
                nodeInfoCompat.info.setChecked(checkableImageButton.k);
                break;
            }
            case 0: {
                delegate.onInitializeAccessibilityNodeInfo(view, nodeInfoCompat.info);
                // 1048576: dismiss action
                nodeInfoCompat.addAction(1048576);
                final AccessibilityNodeInfo a6 = nodeInfoCompat.info;
                a6.setDismissable(true);
                break;
            }
        }
    }
    
    @Override
    public boolean performAccessibilityAction(final View view, final int n, final Bundle bundle) {
        final int type = this.type;
        final Object target = this.target;
        boolean b = false;
        switch (type) {
            default: {
                return super.performAccessibilityAction(view, n, bundle);
            }
            case 5: {
                final PagerView pagerView = (PagerView)target;
                // The base class gets the first chance; any action it handles returns true before
                // pager scrolling is tried.
                if (super.performAccessibilityAction(view, n, bundle)) {
                    return true;
                }
                // Action 8192 steps back one page and 4096 steps forward one page, each only when
                // the pager can move that way; with current item 3, action 8192 sets item 2 and
                // returns true, and an action in a blocked direction returns false.
                if (n != 4096) {
                    if (n == 8192 && pagerView.canScrollHorizontally(-1)) {
                        pagerView.setCurrentItem(pagerView.currentItem - 1);
                        b = true;
                    }
                    return b;
                }
                if (pagerView.canScrollHorizontally(1)) {
                    pagerView.setCurrentItem(pagerView.currentItem + 1);
                    b = true;
                }
                return b;
            }
            case 0: {
                // Only the dismiss action is handled here; any other action goes to the base
                // class.
                if (n != 1048576) {
                    return super.performAccessibilityAction(view, n, bundle);
                }
                ((DismissHandler)(ActionListener2)target).dismiss(3);
                return true;
            }
        }
    }
}
