/*
 * Keeps a VisibilityAnimatedView's visibility and animation bookkeeping in step with one animator
 * run. At start it sets visibility 0 with the stored flag, sets the owner's animState to 1 and
 * records the animator. At end it clears both and, unless a cancel arrived since the start,
 * applies the final visibility.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimatorVisibilityListener extends AnimatorListenerAdapter {
    public final VisibilityAnimatedView owner;
    public final boolean visible;
    public boolean cancelled;

    @Override
    public void onAnimationStart(Animator animation) {
        final VisibilityAnimatedView owner2;
        final int visibility;
        final boolean visible = this.visible;
        owner2 = this.owner;
        visibility = 0;
        owner2.visibilitySetter.setVisibility(visibility, visible);
        owner2.animState = 1;
        owner2.currentAnimator = animation;
        // Cleared on each start so that a cancel from an earlier run does not suppress this run's
        // final visibility.
        this.cancelled = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        final int n = 0;
        final VisibilityAnimatedView owner = this.owner;
        owner.animState = n;
        owner.currentAnimator = null;
        if (this.cancelled) {
            return;
        }
        final VisibilitySetter s = owner.visibilitySetter;
        final int visibility = this.visible ? 8 : 4;
        final boolean visible = this.visible;
        s.setVisibility(visibility, visible);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        this.cancelled = true;
    }

    public AnimatorVisibilityListener(final VisibilityAnimatedView owner, final boolean visible) {
        super();
        this.owner = owner;
        this.visible = visible;
    }
}
