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
  public IntValueTask(Object runnableTarget, int value, int type) {
    this.kind = type;
    this.target = runnableTarget;
    this.value = value;
  }

  @Override
  public final void run() {
    int type = this.kind;
    int iValue = this.value;
    Object task = this.target;
    switch (type) {
      case 0:
        ((Dispatchable) task).dispatch(iValue);
        return;
      case 1:
        AirPlaySink sink = (AirPlaySink) task;
        try {
          // change volume
          sink.session.setVolume(iValue);
        } catch (Exception e) {
          sink.setError(e);
        }
        return;
      case 2:
        ChromecastSession cc = (ChromecastSession) task;
        try {
          // Percent to fraction: 50 becomes 0.5f.
          double adj = iValue;
          cc.cast.setVolume(((float) adj) / 100f);
        } catch (IOException e) {
          CommonUtils.log(Log.ERROR, "Failed to update volume due to Exception", e);
        }
        return;
      case 3:
        ((DrawableUtils2) task).setCurrentPage(iValue);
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
        ((SinkDevice) task).adjustVolume(iValue);
    }
  }
}
