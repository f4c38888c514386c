package unnamed;

import android.util.Log;

import app.weltalor.util.CommonUtils;

import java.io.IOException;

public final class IntValueTask implements Runnable {

  public final int kind;
  public final Object target;
  public final int value;

  /**
   * The argument order differs from the field order, and kind decides how target is cast, so a
   * mismatched pair throws ClassCastException.
   */
  public IntValueTask(Object target, int value, int kind) {
    this.kind = kind;
    this.target = target;
    this.value = value;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        ((Dispatchable) target).dispatch(value);
        return;
      case 1:
        AirPlaySink sink = (AirPlaySink) target;
        try {
          // change volume
          sink.session.setVolume(value);
        } catch (Exception e) {
          sink.setError(e);
        }
        return;
      case 2:
        ChromecastSession session = (ChromecastSession) target;
        try {
          // Percent to fraction: 50 becomes 0.5f.
          session.cast.setVolume(value / 100f);
        } catch (IOException e) {
          CommonUtils.log(Log.ERROR, "Failed to update volume due to Exception", e);
        }
        return;
      case 3:
        ((DrawableUtils2) target).setCurrentPage(value);
        return;
      /*
       * Kind 4 was Material's SideSheetBehavior settling a sheet (merged here by R8). The served
       * Material 1.2.1 has no side sheets and no built code constructs the kind, so its code stays
       * out of the build:
      case 4:
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) task;
        View view = (View) sideSheetBehavior.viewRef.get();
        // A null view means nothing is settled.
        if (view != null) {
          sideSheetBehavior.startSettling(view, iValue, false);
        }
        return;
      */
      default:
        ((SinkDevice) target).adjustVolume(value);
    }
  }
}
