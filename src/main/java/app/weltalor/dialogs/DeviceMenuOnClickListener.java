/*
 * Builds and shows the per-device action popup when a sink's menu view is clicked. Items are added
 * according to the sink's exact class and its enabled flag. A PopupDismissHandler holding this
 * object and the clicked view is set as the popup's listener. The method then configures the
 * PopupWindow and measures the content. It places the popup above or below the clicked view, with
 * an arrow aimed at the view's centre. Finally it picks an animation from animStyle and shows the
 * popup.
 */
package app.weltalor.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.weltalor.WeltaLorApplication;
import app.weltalor.dialogs.popup.ActionItem;
import app.weltalor.dialogs.popup.ActionPopupWindow;
import app.weltalor.sink.base.Sink;
import app.sink.allplay.AllPlaySink;
import app.sink.dlna.DlnaSink;
import app.weltalor.sink.file.FileStorageSink;
import app.dalnenor.raop.AirPlayDevice;
import app.weltalor.trial.R;
import app.weltalor.util.CommonUtils;

import com.qualcomm.qce.allplay.controllersdk.PlayerManager;

public class DeviceMenuOnClickListener implements View.OnClickListener
{
    /**
     * The sink whose menu is shown; its class, enabled flag and alias decide which items appear.
     */
    public final Sink sink;
    public final SinkListFragment fragment;

    public DeviceMenuOnClickListener(final Sink sink, final SinkListFragment fragment) {
        this.sink = sink;
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        final Context appContext = WeltaLorApplication.getAppContext();
        final ActionPopupWindow actionPopupWindow = new ActionPopupWindow(appContext, 1);
        // The speaker-group item appears only for an AllPlay sink when more than one player has
        // party mode enabled. The getClass() comparison is exact, so subclasses of AllPlaySink
        // never get it.
        if (this.sink.getClass() == AllPlaySink.class && PlayerManager.getInstance(WeltaLorApplication.getAppContext()).getPartyModeEnabledPlayers().size() > 1) {
            final String speakerGroupLabel = fragment.C(R.string.menu_speaker_group);
            final Context appContext2 = WeltaLorApplication.getAppContext();
            final Object lock = b.h.c.a_2.a;
            final ActionItem actionItem = new ActionItem(0, speakerGroupLabel, appContext2.getDrawable(R.drawable.ic_speaker_group_white_24px));
            actionItem.keepOpen = true;
            actionPopupWindow.addItem(actionItem);
        }
        // Rename is always offered. Item ids are 0 speaker group, 2 rename, 3 delay, 1 remove, 4
        // blacklist, 5 create virtual device and 6 individual audio format.
        final String renameLabel = fragment.D(R.string.menu_rename, CommonUtils.ellipsize(this.sink.getAlias(), 20));
        final Context appContext3 = WeltaLorApplication.getAppContext();
        final Object lock2 = b.h.c.a_2.a;
        final ActionItem actionItem2 = new ActionItem(2, renameLabel, appContext3.getDrawable(R.drawable.ic_edit_white_24px));
        actionItem2.keepOpen = true;
        actionPopupWindow.addItem(actionItem2);
        // The delay item is offered only when isUncompressed() is true.
        if (this.sink.isUncompressed()) {
            final String delayLabel = fragment.D(R.string.menu_delay, CommonUtils.ellipsize(this.sink.getAlias(), 20));
            final ActionItem actionItem3 = new ActionItem(3, delayLabel, WeltaLorApplication.getAppContext().getDrawable(R.drawable.ic_timelapse_white_24px));
            actionItem3.keepOpen = true;
            actionPopupWindow.addItem(actionItem3);
        }
        final Sink sink = this.sink;
        if (sink.enabled) {
            final String removeLabel = fragment.D(R.string.menu_remove_virtual, CommonUtils.ellipsize(sink.getAlias(), 20));
            final ActionItem actionItem4 = new ActionItem(1, removeLabel, WeltaLorApplication.getAppContext().getDrawable(R.drawable.ic_close_white_24px));
            actionItem4.keepOpen = true;
            actionPopupWindow.addItem(actionItem4);
        }
        final Sink sink2 = this.sink;
        // Only disabled sinks other than FileStorageSink reach this block, so enabled sinks never
        // see the blacklist, create-virtual or audio-format items.
        if (!sink2.enabled && sink2.getClass() != FileStorageSink.class) {
            final String blacklistLabel = fragment.D(R.string.menu_blacklist_device, CommonUtils.ellipsize(this.sink.getAlias(), 20));
            final ActionItem actionItem5 = new ActionItem(4, blacklistLabel, WeltaLorApplication.getAppContext().getDrawable(R.drawable.ic_visibility_off_white_24px));
            actionItem5.keepOpen = true;
            actionPopupWindow.addItem(actionItem5);
            // Only sinks of exactly AirPlayDevice class get the create-virtual-device item.
            if (this.sink.getClass() == AirPlayDevice.class) {
                final String virtualLabel = fragment.D(R.string.menu_create_virtual_device, CommonUtils.ellipsize(this.sink.getAlias(), 20));
                final ActionItem actionItem6 = new ActionItem(5, virtualLabel, WeltaLorApplication.getAppContext().getDrawable(R.drawable.ic_baseline_open_in_new_24));
                actionItem6.keepOpen = true;
                actionPopupWindow.addItem(actionItem6);
            }
            if (this.sink.getClass() == DlnaSink.class) {
                final String audioFormatLabel = fragment.C(R.string.menu_individual_audio_format);
                final Drawable icon = Sink.getIcon(DlnaSink.class, Sink.State.DISCONNECTED, true);
                final ActionItem actionItem7 = new ActionItem(6, audioFormatLabel, icon);
                actionItem7.keepOpen = true;
                actionPopupWindow.addItem(actionItem7);
            }
        }
        actionPopupWindow.listener = new PopupDismissHandler(this, view);
        // anchorView holds the popup content, so this check runs before any window setup.
        if (actionPopupWindow.anchorView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        // A background drawable is set so that, together with setOutsideTouchable, touches outside
        // the popup can dismiss it.
        actionPopupWindow.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the window sizes itself to its content.
        actionPopupWindow.popupWindow.setWidth(-2);
        actionPopupWindow.popupWindow.setHeight(-2);
        actionPopupWindow.popupWindow.setTouchable(true);
        actionPopupWindow.popupWindow.setFocusable(true);
        actionPopupWindow.popupWindow.setOutsideTouchable(true);
        actionPopupWindow.popupWindow.setContentView(actionPopupWindow.anchorView);
        actionPopupWindow.dismissRequested = false;
        // place the popup above or below the clicked view, depending on the free space
        final int[] array = new int[2];
        view.getLocationOnScreen(array);
        final int positionX = array[0];
        final int positionY = array[1];
        final Rect rect = new Rect(positionX, positionY, positionX + view.getWidth(), array[1] + view.getHeight());
        // The content is measured now so that the height and width used below include the items
        // just added.
        actionPopupWindow.rootView.measure(-2, -2);
        final int measuredHeight = actionPopupWindow.rootView.getMeasuredHeight();
        // rootWidth is taken from the measurement only while it is still 0; an earlier width is
        // kept.
        if (actionPopupWindow.rootWidth == 0) {
            actionPopupWindow.rootWidth = actionPopupWindow.rootView.getMeasuredWidth();
        }
        final int width = actionPopupWindow.windowManager.getDefaultDisplay().getWidth();
        final int height = actionPopupWindow.windowManager.getDefaultDisplay().getHeight();
        int x;
        // If the popup would run past the right edge, it is right-aligned with the view and
        // clamped at 0. If the view is wider than the popup, it is centred on the view. Otherwise
        // it starts at the view's left edge. Example: display width 1080, rect.left 900, view
        // width 100 and rootWidth 400 give 900+400 > 1080, so x = 900 - 300 = 600.
        if (rect.left + actionPopupWindow.rootWidth > width) {
            x = rect.left - (actionPopupWindow.rootWidth - view.getWidth());
            if (x < 0) {
                x = 0;
            }
        }
        else if (view.getWidth() > actionPopupWindow.rootWidth) {
            x = rect.centerX() - actionPopupWindow.rootWidth / 2;
        }
        else {
            x = rect.left;
        }
        // This is the view's centre measured from the popup's left edge. In the example above,
        // centre 950 minus x 600 gives 350.
        final int arrowOffset = rect.centerX() - x;
        final int top = rect.top;
        int y = rect.bottom;
        final int spaceBelow = height - y;
        boolean showAbove = false;
        // The popup goes above only when there is strictly more room above the view than below it;
        // on a tie it goes below.
        if (top > spaceBelow) {
            showAbove = true;
        }
        if (showAbove) {
            // When the content is taller than the space above, the scroller is shrunk to top minus
            // the view height and y becomes a fixed value. Otherwise the popup's bottom edge meets
            // the view's top.
            if (measuredHeight > top) {
                final ViewGroup.LayoutParams layoutParams = actionPopupWindow.scroller.getLayoutParams();
                layoutParams.height = top - view.getHeight();
                y = 15;
            }
            else {
                y = top - measuredHeight;
            }
        }
        else if (measuredHeight > spaceBelow) {
            actionPopupWindow.scroller.getLayoutParams().height = spaceBelow;
        }
        int resource;
        // Shown above the view, the popup uses the down arrow; shown below, the up arrow.
        if (showAbove) {
            resource = R.id.arrow_down;
        }
        else {
            resource = R.id.arrow_up;
        }
        View shownArrow;
        if (resource == R.id.arrow_up) {
            shownArrow = actionPopupWindow.upArrow;
        }
        else {
            shownArrow = actionPopupWindow.downArrow;
        }
        View hiddenArrow;
        if (resource == R.id.arrow_up) {
            hiddenArrow = actionPopupWindow.downArrow;
        }
        else {
            hiddenArrow = actionPopupWindow.upArrow;
        }
        // Both arrow offsets use the up arrow's measured width. The shown arrow's left margin
        // centres it on the view: with arrowOffset 350 and an arrow 40 wide, leftMargin is 330.
        final int measuredWidth = actionPopupWindow.upArrow.getMeasuredWidth();
        // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden arrow still takes up layout
        // space.
        shownArrow.setVisibility(0);
        ((ViewGroup.MarginLayoutParams) shownArrow.getLayoutParams()).leftMargin = arrowOffset - measuredWidth / 2;
        hiddenArrow.setVisibility(4);
        // arrowX is the arrow's left edge in screen coordinates and is used only by animStyle 5.
        final int arrowX = rect.centerX() - actionPopupWindow.upArrow.getMeasuredWidth() / 2;
        // Other animStyle values set no animation style here.
        switch (actionPopupWindow.animStyle) {
            default: {
                break;
            }
            // In the left quarter of the screen the left animation is used, at or beyond three
            // quarters the right one, and otherwise the centre one. Example: width 1080 gives
            // quarterWidth 270, so arrowX 200 picks left, 850 picks right and 500 picks centre.
            case 5: {
                final int quarterWidth = width / 4;
                if (arrowX <= quarterWidth) {
                    final PopupWindow popupWindow = actionPopupWindow.popupWindow;
                    int animationStyle;
                    if (showAbove) {
                        animationStyle = R.style.Animations_PopUpMenu_Left;
                    }
                    else {
                        animationStyle = R.style.Animations_PopDownMenu_Left;
                    }
                    popupWindow.setAnimationStyle(animationStyle);
                }
                else if (arrowX <= quarterWidth || arrowX >= quarterWidth * 3) {
                    final PopupWindow popupWindow2 = actionPopupWindow.popupWindow;
                    int animationStyle2;
                    if (showAbove) {
                        animationStyle2 = R.style.Animations_PopUpMenu_Right;
                    }
                    else {
                        animationStyle2 = R.style.Animations_PopDownMenu_Right;
                    }
                    popupWindow2.setAnimationStyle(animationStyle2);
                }
                else {
                    final PopupWindow popupWindow3 = actionPopupWindow.popupWindow;
                    int animationStyle3;
                    if (showAbove) {
                        animationStyle3 = R.style.Animations_PopUpMenu_Center;
                    }
                    else {
                        animationStyle3 = R.style.Animations_PopDownMenu_Center;
                    }
                    popupWindow3.setAnimationStyle(animationStyle3);
                }
                break;
            }
            case 4: {
                final PopupWindow popupWindow4 = actionPopupWindow.popupWindow;
                int animationStyle4;
                if (showAbove) {
                    animationStyle4 = R.style.Animations_PopUpMenu_Reflect;
                }
                else {
                    animationStyle4 = R.style.Animations_PopDownMenu_Reflect;
                }
                popupWindow4.setAnimationStyle(animationStyle4);
                break;
            }
            case 3: {
                final PopupWindow popupWindow5 = actionPopupWindow.popupWindow;
                int animationStyle5;
                if (showAbove) {
                    animationStyle5 = R.style.Animations_PopUpMenu_Center;
                }
                else {
                    animationStyle5 = R.style.Animations_PopDownMenu_Center;
                }
                popupWindow5.setAnimationStyle(animationStyle5);
                break;
            }
            case 2: {
                final PopupWindow popupWindow6 = actionPopupWindow.popupWindow;
                int animationStyle6;
                if (showAbove) {
                    animationStyle6 = R.style.Animations_PopUpMenu_Right;
                }
                else {
                    animationStyle6 = R.style.Animations_PopDownMenu_Right;
                }
                popupWindow6.setAnimationStyle(animationStyle6);
                break;
            }
            case 1: {
                final PopupWindow popupWindow7 = actionPopupWindow.popupWindow;
                int animationStyle7;
                if (showAbove) {
                    animationStyle7 = R.style.Animations_PopUpMenu_Left;
                }
                else {
                    animationStyle7 = R.style.Animations_PopDownMenu_Left;
                }
                popupWindow7.setAnimationStyle(animationStyle7);
                break;
            }
        }
        // Gravity 0 is Gravity.NO_GRAVITY, so x and y place the popup's top-left corner at those
        // coordinates.
        actionPopupWindow.popupWindow.showAtLocation(view, 0, x, y);
    }
}
