/*
 * A single animator update listener whose kind field selects how the animated Float is applied to
 * the target. Kind 0 moves a seek bar, kind 1 updates a bottom sheet's shape interpolation, and
 * kind 2 fades two drawables together. Every other kind treats the target as a TextInputLayout.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public final class SwitchAnimatorUpdateListener
        implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    /**
     * The kind must match the target's type, or the first update throws ClassCastException in the
     * cast for that branch.
     */
    public SwitchAnimatorUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator it) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                SeekBarAnimation animation = (SeekBarAnimation) target;
                ((DiscreteSeekBar) animation.seekBar).setAnimationPosition((Float) it.getAnimatedValue());
                break;
            }
            case 1: {
                Object v = it.getAnimatedValue();
                final float f = (Float) v;
                final BottomSheetBehavior behavior = (BottomSheetBehavior) target;
                final ShapeBackgroundDrawable shapeDrawable = behavior.i;
                if (shapeDrawable != null) {
                    ShapeDrawableState state = shapeDrawable.state;
                    // The drawable is touched only when the value actually changes. When it does,
                    // both path flags are marked dirty so the shape and its stroke are rebuilt
                    // before redrawing.
                    if (state.interpolation != f) {
                        state.interpolation = f;
                        shapeDrawable.pathDirty = true;
                        shapeDrawable.strokePathDirty = true;
                        shapeDrawable.invalidateSelf();
                    }
                }
                break;
            }
            case 2: {
                DualDrawableFader fader = (DualDrawableFader) target;
                Object value = it.getAnimatedValue();
                float f2 = (Float) value;
                // The fraction is scaled to the 0 to 255 alpha range with truncation, so 0.5 gives
                // 127.
                int i = (int) (255 * f2);
                fader.firstDrawable.setAlpha(i);
                fader.secondDrawable.setAlpha(i);
                // The host view is invalidated because changing the drawables' alpha alone does
                // not redraw it.
                fader.hostView.invalidate();
                break;
            }
            default: {
                // Kind 3 and any other unmatched value reach this branch.
                TextInputLayout textInputLayout = (TextInputLayout) target;
                textInputLayout.D0.m((Float) it.getAnimatedValue());
                break;
            }
        }
    }
}
