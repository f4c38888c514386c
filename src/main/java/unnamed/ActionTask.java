package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;

import app.weltalor.sinks.SinkManager;
import app.weltalor.util.CommonUtils;

import io.sentry.android.core.BuildInfoProvider;
import io.sentry.android.core.internal.util.FirstDrawDoneListener;

/**
 * caseId selects the branch. Each constructor decides which argument lands in which field, and the
 * casts in run depend on that.
 */
public final class ActionTask implements Runnable {
  public final int caseId;
  public final Object firstArg;
  public final Object secondArg;
  public final Object thirdArg;
  public final Object fourthArg;

  /**
   * This constructor always builds case 2.
   */
  public ActionTask(SinksFragment fragment,
                    PairSetupController pairSetup, String pin, AirPlaySink airPlaySink) {
    this.caseId = 2;
    this.firstArg = fragment;
    this.secondArg = pairSetup;
    this.thirdArg = pin;
    this.fourthArg = airPlaySink;
  }

  /**
   * This constructor builds case 0. Here sink goes to fourthArg, ref to secondArg and gate to
   * thirdArg.
   */
  public ActionTask(AirPlayOutput output, AirPlaySink sink, SyncPoint ref, StereoPairBarrier gate, String source) {
    this.caseId = 0;
    this.firstArg = output;
    this.fourthArg = sink;
    this.secondArg = ref;
    this.thirdArg = gate;
  }

  @Override
  public void run() {
    switch (caseId) {
      case 0: {
        AirPlayOutput output = (AirPlayOutput) firstArg;
        AirPlaySink sink = (AirPlaySink) fourthArg;
        SyncPoint ref = (SyncPoint) secondArg;
        StereoPairBarrier gate = (StereoPairBarrier) thirdArg;
        System.nanoTime();
        try {
          output.applyAnchor(sink, ref, gate);
          // Release the barrier when the sink is not connected after re-applying.
          if (!AirPlayOutput.isConnected(sink)) {
            gate.abort(sink.error);
          }
        } finally {
          System.nanoTime();
          AirPlayOutput.isConnected(sink);
        }
        break;
      }
      case 1: {
        String artist = (String) firstArg;
        String album = (String) fourthArg;
        String title = (String) secondArg;
        byte[] coverArt = (byte[]) thirdArg;
        CommonUtils.log(
                Log.DEBUG, "Got new meta information: "
                + title + ":" + artist + ":" + album,
            null);
        SinkManager.setMetadata(
            artist, album, title);
        // The cover art is stored, and the background task started, only when art is present and
        // some sink matches the predicate.
        if (coverArt != null
            && SinkManager.sinks.values().stream().anyMatch(new ConnectPredicate(5))) {
          SinkManager.artworkBytes = coverArt;
          new Thread(new BackgroundTask(2)).start();
        }
        break;
      }
      case 2: {
        SinksFragment fragment = (SinksFragment) firstArg;
        PairSetupController pairSetup = (PairSetupController) secondArg;
        String pin = (String) thirdArg;
        AirPlaySink sink = (AirPlaySink) fourthArg;
        try {
          pairSetup.pairSetup(pin);
          fragment.onSinkClicked(sink);
        } catch (Exception e) {
          CommonUtils.log(Log.ERROR, "AirPlay 2 pairing failed", e);
          // The socket is closed before the error is posted to the main looper, where TaskRunnable
          // kind 3 shows it (PairingException code 2 as an invalid PIN).
          pairSetup.closeSocket();
          new Handler(Looper.getMainLooper())
              .post(new TaskRunnable(fragment, e, sink, 3));
        }
        break;
      }
      /*
       * Kind 3 was Sentry's own (ScreenshotEventProcessor's capture on the main thread, merged here
       * by R8). No built code constructs it and the served Sentry jar does this itself; its private
       * capture method has no public counterpart, so the code stays out of the build:
      case 3: {
        final ScreenshotEventProcessor screenshotEventProcessor = (ScreenshotEventProcessor) firstArg;
        final AtomicReference screenshotBytes = (AtomicReference) fourthArg;
        final Activity window = (Activity) secondArg;
        final CountDownLatch countDownLatch = (CountDownLatch) thirdArg;
        try {
          screenshotBytes.set(screenshotEventProcessor.a(window));
        } finally {
          // The count-down sits in finally so the waiting thread is released even when the capture
          // throws; in that case the reference stays unset.
          countDownLatch.countDown();
        }
        break;
      }
      */
      default: {
        // Sentry's FirstDrawDoneListener window-callback step (merged here by R8).
        final Window currentWindow = (Window) firstArg;
        final Window.Callback callback = (Window.Callback) fourthArg;
        final Runnable onDrawCallback = (Runnable) secondArg;
        final BuildInfoProvider buildInfoProvider = (BuildInfoProvider) thirdArg;
        final View root = currentWindow.peekDecorView();
        // The callback and the draw listener are installed only when the window already has a
        // decor view.
        if (root != null) {
            currentWindow.setCallback(callback);
            FirstDrawDoneListener.registerForNextDraw(root, onDrawCallback, buildInfoProvider);
        }
      }
    }
  }

    /**
     * Argument order differs from field order: fourthArg comes before secondArg and thirdArg.
     */
    public ActionTask(Object firstArg, Object fourthArg, Object secondArg, Object thirdArg, int caseId) {
        this.caseId = caseId;
        this.firstArg = firstArg;
        this.fourthArg = fourthArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }
}
