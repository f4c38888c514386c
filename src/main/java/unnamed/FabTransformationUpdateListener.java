package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Animates the alpha, scale and image matrix of a floating action button.
 */
public final class FabTransformationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  public final FabController host;
  public final Matrix matrix;

  public final float alphaStart;
  public final float alphaEnd;
  public final float scaleXStart;
  public final float scaleEnd;
  public final float scaleYStart;
  public final float translationStart;
  public final float translationEnd;

  public FabTransformationUpdateListener(
          final FabController host,
          final float alphaStart,
          final float alphaEnd,
          final float scaleXStart,
          final float scaleEnd,
          final float scaleYStart,
          final float translationStart,
          final float translationEnd,
          final Matrix matrix) {
	  this.host = host;

	  this.alphaStart = alphaStart;
	  this.alphaEnd = alphaEnd;
	  this.scaleXStart = scaleXStart;
	  this.scaleEnd = scaleEnd;
	  this.scaleYStart = scaleYStart;
	  this.translationStart = translationStart;
	  this.translationEnd = translationEnd;
	  this.matrix = matrix;
  }

  @Override
  public final void onAnimationUpdate(final ValueAnimator animation) {
    // The animated value must be a Float, so the animator has to be a float animator.
    final var progress = (float) animation.getAnimatedValue();
    final var host = this.host;

    // Animate alpha and scale of the FAB.
    final FloatingActionButton child = host.button;
    // Alpha is mapped over the 0 to 0.20 slice of progress only.
    child.setAlpha(
        Easing.lerpInRange(alphaStart, alphaEnd, 0f, .20f, progress));
    // X and Y scale start separately but share the same end value.
    child.setScaleX(Easing.lerp(scaleXStart, scaleEnd, progress));
    child.setScaleY(Easing.lerp(scaleYStart, scaleEnd, progress));
    // imageScale and the matrix receive the same interpolated value. The matrix object is reused
    // on every frame.
    host.imageScale =
        Easing.lerp(translationStart, translationEnd, progress);

    // Apply the interpolated value to the image matrix.
    host.updateImageMatrix(
        Easing.lerp(translationStart, translationEnd, progress),
        matrix);
    // Set after the update so that each frame shows the refreshed matrix.
    child.setImageMatrix(matrix);
  }
}
