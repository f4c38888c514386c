/*
 * Coalesces offset updates for a bottom or side sheet into one animation-frame callback. Each call
 * stores the latest offset and posts the runnable on the sheet's view only if none is pending.
 * Calls with 10 and then 25 before the next frame therefore produce one run, which reads
 * pendingOffset 25. Once animationPending is set, further calls only overwrite pendingOffset until
 * the flag is reset.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

public final class SheetOffsetUpdater {
   public final CoordinatorBehavior behavior;
   public int pendingOffset;
   public boolean animationPending;
   public final Runnable updater;
   /**
    * 0 means a bottom sheet and 1 a side sheet; the value picks the behavior cast and the runnable
    * type in scheduleOffset.
    */
   public final int sheetType;

   public SheetOffsetUpdater(SideSheetBehavior behavior) {
      this.sheetType = 1;
      this.behavior = behavior;
      this.updater = new DispatchRunnable(28, this);
   }

   public SheetOffsetUpdater(BottomSheetBehavior behavior) {
      this.sheetType = 0;
      this.behavior = behavior;
      this.updater = new ScheduledRunnable(5, this);
   }

   public final void scheduleOffset(int offset) {
      switch (this.sheetType) {
         case 0:
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.behavior;
            Reference viewRef = bottomSheetBehavior.viewRef;
            // If the view reference is absent or cleared, the offset is dropped rather than kept
            // for later.
            if (viewRef != null && viewRef.get() != null) {
               this.pendingOffset = offset;
               if (!this.animationPending) {
                  ((View) bottomSheetBehavior.viewRef.get()).postOnAnimation((ScheduledRunnable) this.updater);
                  this.animationPending = true;
               }
            }
            break;
         default:
            SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.behavior;
            viewRef = sideSheetBehavior.viewRef;
            if (viewRef != null && viewRef.get() != null) {
               this.pendingOffset = offset;
               if (!this.animationPending) {
                  ((View) sideSheetBehavior.viewRef.get()).postOnAnimation((DispatchRunnable) this.updater);
                  this.animationPending = true;
               }
            }
      }
   }
}
