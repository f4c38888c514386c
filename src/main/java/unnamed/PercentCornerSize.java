package unnamed;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

import java.util.Arrays;

public final class PercentCornerSize implements CornerSize {

    public final float percent;

    public PercentCornerSize(float percent) {
        this.percent = percent;
    }

    @Override
    public final float getCornerSize(RectF bounds) {
        // The corner size is a fraction of the shorter side; percent 0.5 on a 100x40 rect gives
        // 20.
        return Math.min(bounds.width(), bounds.height()) * percent;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PercentCornerSize)) {
            return false;
        }
        PercentCornerSize other = (PercentCornerSize) object;

        return percent == other.percent;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[] {percent});
    }

    @Override
    public final String toString() {

        // The cast truncates toward zero, so 0.125 gives a display value of 12.
        final int percentDisplay = (int) (percent * 100.0f);

        return new StringBuilder().append(percentDisplay).append("%").toString();
    }
}
