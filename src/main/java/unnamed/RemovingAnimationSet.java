package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

/**
 * Wraps an {@link Animation} in an {@link AnimationSet} that keeps running until the
 * parent's view transition for the child has been ended. The transition is ended only
 * after the animation is done and a further post to the parent has run.
 */
public final class RemovingAnimationSet extends AnimationSet implements Runnable {

  /** The parent ViewGroup. */
  public final ViewGroup parent;

  /** The child whose view transition is ended. */
  public final View child;

  /** Whether we need to post to the parent viewgroup. */
  public boolean awaitingPost = true;

  /**
   * Has the animation finished?
   */
  public boolean animationDone;

  /**
   * Has the view transition been ended?
   */
  public boolean transitionEnded;

  public RemovingAnimationSet(Animation animation, ViewGroup parent, View child) {
    // false means the added animation keeps its own interpolator.
    super(false);
    this.parent = parent;
    this.child = child;
    addAnimation(animation);
    // This first post starts the check in run that ends the transition even if no frame is drawn.
    parent.post(this);
  }

  @Override
  public boolean getTransformation(long currentTime, Transformation outTransformation,
                                   float scale) {
    // Every frame sets the flag, so the pending run posts again instead of ending the transition.
    awaitingPost = true;
    if (animationDone) {
      // After the animation is done, the set keeps reporting itself as running until the
      // transition has ended. This keeps the child drawn until then.
      return !transitionEnded;
    } else if (!super.getTransformation(currentTime, outTransformation, scale)) {
      animationDone = true;
      // End the transition on the next pre-draw.
      androidx.core.view.OneShotPreDrawListener.add(parent, this);
    }
    return true;
  }

  @Override
  public boolean getTransformation(long currentTime, Transformation outTransformation) {
    awaitingPost = true;
    if (animationDone) {
      return !transitionEnded;
    } else if (!super.getTransformation(currentTime, outTransformation)) {
      animationDone = true;
      androidx.core.view.OneShotPreDrawListener.add(parent, this);
    }
    return true;
  }

  /**
   * Posted to the parent; ends the view transition once the animation is done or no
   * transformation happened since the last post.
   */
  @Override
  public void run() {
    if (animationDone || !awaitingPost) {
      parent.endViewTransition(child);
      transitionEnded = true;
    } else {
      // The flag is cleared and the check reposted. If no frame sets it again, the next run ends
      // the transition.
      awaitingPost = false;
      parent.post(this);
    }
  }
}
