/*
 * Builds a device action menu from the device's flags and shows it beside the tapped view. Items
 * are added in a fixed order, each set to keep the menu open, and the menu's listener is a
 * SinkMenuCallback built from this listener and the view. The rest of onClick places the window by
 * hand: it measures the content, places it horizontally against the screen edge, picks the side
 * above or below with more room, points the matching arrow at the anchor's centre, and chooses an
 * animation from animStyle.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;
import app.weltalor.dialogs.popup.ActionItem;
import app.weltalor.dialogs.popup.ActionPopupWindow;
import app.weltalor.sink.file.FileStorageSink;
import app.weltalor.util.CommonUtils;

/**
 * The options icon of a receiver row: shows the device action popup anchored at the clicked view.
 */
public final class PopupMenuClickListener implements View.OnClickListener {
   public final int mode;
   public final Object payload;
   public final Object source;

   /**
    * The only constructor sets mode 0, so onClick always takes its single case.
    */
   public PopupMenuClickListener(SinkDevice device, SinksFragment fragment) {
      this.mode = 0;
      this.payload = device;
      this.source = fragment;
   }

   @Override
   public final void onClick(View view) {
      switch(mode) {
      case 0: {
         Context appContext = WeltaLorApplication.getAppContext();
         ActionPopupWindow popup = new ActionPopupWindow(appContext, LinearLayout.VERTICAL);
         SinksFragment fragment = (SinksFragment)source;
         SinkDevice device = (SinkDevice)payload;
         // Titles that name the device shorten its alias with CommonUtils.ellipsize to 20.
         String renameTitle = fragment.getString(R.string.menu_rename, CommonUtils.ellipsize(device.getAlias(), 20));
         Drawable renameIcon = ContextCompat.getDrawable(WeltaLorApplication.getAppContext(), R.drawable.ic_edit_white_24px);
         // Rename is added for every device; delay is added only when isSupported() is true.
         ActionItem renameItem = new ActionItem(1, renameTitle, renameIcon);
         renameItem.keepOpen = true;
         popup.addItem(renameItem);
         if(device.isSupported()) {
            String delayTitle = fragment.getString(R.string.menu_delay);
            Drawable delayIcon = ContextCompat.getDrawable(WeltaLorApplication.getAppContext(),
                  R.drawable.ic_timelapse_white_24px);
            ActionItem delayItem = new ActionItem(2, delayTitle, delayIcon);
            delayItem.keepOpen = true;
            popup.addItem(delayItem);
         }
         // A volume-synced device gets remove and never blacklist, create or format, because those
         // items sit under the !volumeSynced check.
         if(device.volumeSynced) {
            String removeTitle = fragment.getString(R.string.menu_remove_virtual, CommonUtils.ellipsize(device.getAlias(), 20));
            Drawable removeIcon = ContextCompat.getDrawable(WeltaLorApplication.getAppContext(), R.drawable.ic_close_white_24px);
            ActionItem removeItem = new ActionItem(0, removeTitle, removeIcon);
            removeItem.keepOpen = true;
            popup.addItem(removeItem);
         }
         // FileStorageSink is matched by exact class, so a subclass of it still gets blacklist.
         if(!device.volumeSynced && device.getClass() != FileStorageSink.class) {
            String blacklistTitle = fragment.getString(R.string.menu_blacklist_device, CommonUtils.ellipsize(device.getAlias(), 20));
            Drawable blacklistIcon = ContextCompat.getDrawable(WeltaLorApplication.getAppContext(),
                  R.drawable.ic_visibility_off_white_24px);
            ActionItem blacklistItem = new ActionItem(3, blacklistTitle, blacklistIcon);
            blacklistItem.keepOpen = true;
            popup.addItem(blacklistItem);
            // Create virtual is offered only for a receiver with a RAOP service (the copy is a RAOP
            // receiver) that is no stereo pair member. A blank or whitespace-only pair id counts
            // as none.
            if(device instanceof AirPlaySink && !device.volumeSynced) {
               AirPlaySink capableSink = (AirPlaySink)device;
               if(capableSink.raopReady) {
                  String pairId = capableSink.stereoPairId;
                  if(pairId == null || pairId.trim().isEmpty()) {
                     String createTitle = fragment.getString(R.string.menu_create_virtual_device, CommonUtils.ellipsize(device.getAlias(), 20));
                     Drawable createIcon = ContextCompat.getDrawable(WeltaLorApplication.getAppContext(),
                           R.drawable.ic_baseline_open_in_new_24);
                     ActionItem createItem = new ActionItem(4, createTitle, createIcon);
                     createItem.keepOpen = true;
                     popup.addItem(createItem);
                  }
               }
            }
            // Exact class match, so subclasses of DlnaSinkDevice get no format entry.
            if(device.getClass() == DlnaSinkDevice.class) {
               String formatTitle = fragment.getString(R.string.menu_individual_audio_format);
               Drawable formatIcon = SinkDevice.getStateDrawable(DlnaSinkDevice.class, ConnectionState.DISCONNECTED, true);
               ActionItem formatItem = new ActionItem(5, formatTitle, formatIcon);
               formatItem.keepOpen = true;
               popup.addItem(formatItem);
            }
         }
         popup.listener = new SinkMenuCallback(this, view, 0);
         // anchorView is the content shown in the window; without it the popup reports an illegal
         // state and nothing is shown.
         if(popup.anchorView != null) {
            BitmapDrawable background = new BitmapDrawable();
            PopupWindow popupWindow = popup.popupWindow;
            popupWindow.setBackgroundDrawable(background);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(popup.anchorView);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int anchorLeft = location[0];
            int anchorTop = location[1];
            int anchorRight = view.getWidth() + anchorLeft;
            int anchorBottom = view.getHeight() + anchorTop;
            Rect anchorRect = new Rect(anchorLeft, anchorTop, anchorRight, anchorBottom);
            // Height is measured on every show, while rootWidth is measured only while it is 0 and
            // then kept for later shows.
            popup.rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int rootHeight = popup.rootView.getMeasuredHeight();
            if(popup.rootWidth == 0) {
               popup.rootWidth = popup.rootView.getMeasuredWidth();
            }
            WindowManager windowManager = popup.windowManager;
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();
            int left = anchorRect.left;
            int rootWidth = popup.rootWidth;
            int xPos;
            int centerX;
            // Overflow past the right edge aligns the popup's right edge with the anchor's right,
            // clamped at 0: screen 1080, anchor left 900 and width 100, rootWidth 400 gives xPos
            // 600. Otherwise a wider anchor centres the popup on it and a narrower one aligns the
            // left edges.
            if(left + rootWidth > screenWidth) {
               xPos = left - (rootWidth - view.getWidth());
               if(xPos < 0) {
                  xPos = 0;
               }
               centerX = anchorRect.centerX();
            } else {
               if(view.getWidth() > popup.rootWidth) {
                  xPos = anchorRect.centerX() - popup.rootWidth / 2;
               } else {
                  xPos = anchorRect.left;
               }
               centerX = anchorRect.centerX();
            }
            // Arrow offset inside the popup: in the example above, anchor centre 950 minus xPos
            // 600 gives 350.
            int arrowPos = centerX - xPos;
            int top = anchorRect.top;
            int yPos = anchorRect.bottom;
            int spaceBelow = screenHeight - yPos;
            // shown above the anchor when there is more room there
            int onTop;
            // Example: screen height 2000 with anchor top 1500 and bottom 1600 leaves 400 below,
            // so the popup goes above.
            if(top > spaceBelow) {
               onTop = 1;
            } else {
               onTop = 0;
            }
            if(onTop != 0) {
               // Too tall for the space above: the scroller shrinks to top minus the view height
               // and y is set to 15. Otherwise the popup ends at the anchor top, so rootHeight 800
               // gives y 700. Below, only the scroller shrinks to fit and y stays at the anchor
               // bottom.
               if(rootHeight > top) {
                  popup.scroller.getLayoutParams().height = top - view.getHeight();
                  yPos = 15;
               } else {
                  yPos = top - rootHeight;
               }
            } else if(rootHeight > spaceBelow) {
               popup.scroller.getLayoutParams().height = spaceBelow;
            }
            int arrowId;
            if(onTop != 0) {
               arrowId = R.id.arrow_down;
            } else {
               arrowId = R.id.arrow_up;
            }
            View showArrow;
            if(arrowId == R.id.arrow_up) {
               showArrow = popup.upArrow;
            } else {
               showArrow = popup.downArrow;
            }
            View hideArrow = arrowId == R.id.arrow_up ? popup.downArrow : popup.upArrow;
            // The arrow's left margin is its offset minus half the width, so offset 350 with a
            // 48-wide arrow gives margin 326.
            int arrowWidth = popup.upArrow.getMeasuredWidth();
            // INVISIBLE keeps the hidden arrow's layout space. Both arrows are centred using the up
            // arrow's width.
            showArrow.setVisibility(View.VISIBLE);
            ((ViewGroup.MarginLayoutParams)showArrow.getLayoutParams()).leftMargin = arrowPos - arrowWidth / 2;
            hideArrow.setVisibility(View.INVISIBLE);
            // requestedX, the arrow's left edge on screen, is used only to choose the mode 5
            // animation.
            int requestedX = anchorRect.centerX() - popup.upArrow.getMeasuredWidth() / 2;
            // 1 left, 2 right, 3 center, 4 reflect, 5 picked from the anchor position
            int animStyle = popup.animStyle;
            // Each style picks its up or down variant by onTop; an animStyle outside 1 to 5 sets
            // no animation style.
            if(animStyle != 1) {
               int popDownRight = R.style.Animations_PopDownMenu_Right;
               if(animStyle != 2) {
                  int popDownCenter = R.style.Animations_PopDownMenu_Center;
                  if(animStyle != 3) {
                     if(animStyle != 4) {
                        if(animStyle == 5) {
                           // On a 1080-wide screen the quarter is 270: requestedX up to 270 picks
                           // left, 271 to 809 picks center, and 810 or more picks right.
                           int quarterWidth = screenWidth / 4;
                           if(requestedX <= quarterWidth) {
                              popupWindow.setAnimationStyle(onTop != 0 ? R.style.Animations_PopUpMenu_Left
                                    : R.style.Animations_PopDownMenu_Left);
                           } else if(requestedX > quarterWidth && requestedX < quarterWidth * 3) {
                              popupWindow.setAnimationStyle(onTop != 0 ? R.style.Animations_PopUpMenu_Center : popDownCenter);
                           } else {
                              popupWindow.setAnimationStyle(onTop != 0 ? R.style.Animations_PopUpMenu_Right : popDownRight);
                           }
                        }
                     } else {
                        popupWindow.setAnimationStyle(onTop != 0 ? R.style.Animations_PopUpMenu_Reflect
                              : R.style.Animations_PopDownMenu_Reflect);
                     }
                  } else {
                     popupWindow.setAnimationStyle(onTop != 0 ? R.style.Animations_PopUpMenu_Center : popDownCenter);
                  }
               } else {
                  popupWindow.setAnimationStyle(onTop != 0 ? R.style.Animations_PopUpMenu_Right : popDownRight);
               }
            } else {
               popupWindow.setAnimationStyle(onTop != 0 ? R.style.Animations_PopUpMenu_Left
                     : R.style.Animations_PopDownMenu_Left);
            }
            // With no gravity, xPos and yPos are absolute screen coordinates.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
         } else {
            ValidationUtils.illegalState("setContentView was not called with a view to display.");
         }
         return;
      }
      }
   }
}
