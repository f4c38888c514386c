package unnamed;

import android.animation.ValueAnimator;

/**
 * Copies each new animator duration scale into g on owner.j.
 */
public final class DurationScaleChangeAdapter implements ValueAnimator.DurationScaleChangeListener {

    public final CipherPair owner;

    public DurationScaleChangeAdapter(CipherPair cipherPair) {
        owner = cipherPair;
    }

    @Override
    public final void onChanged(float f) {
        ((k7) owner.j).g = f;
    }
}
