/*
 * Shows or hides a clear-text end icon for a text field, depending on focus and on whether the
 * field holds any text. Durations and interpolators are read through MaterialThemeUtils, each with
 * a fallback default. createAnimators builds a show set that scales and fades the icon in, plus a
 * separate fade-out, and animateToVisible switches between them. setEditText stores the field that
 * shouldShowEndIcon inspects.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.EditText;

import app.weltalor.trial.R;

public final class ClearTextEndIconDelegate extends EndIconDelegate {

	public final TimeInterpolator linearInterpolator;
	public final TimeInterpolator emphasizedInterpolator;
	public final int fadeInDuration;
	public final int scaleDuration;

	public final EndIconClickListener clickListener = new EndIconClickListener(0, this);

	public EditText editText;

	public AnimatorSet animatorSet;

	public ValueAnimator fadeOutAnimator;
	public final EndIconFocusListener focusListener = new EndIconFocusListener(this, 0);

	/**
	 * Both durations read the same attribute, motionDurationShort3, but fall back to different
	 * defaults: 100 for the fade and 150 for the scale.
	 */
	public ClearTextEndIconDelegate(TextInputLayoutHolder textInputLayout) {
		super(textInputLayout);
		fadeInDuration =
				MaterialThemeUtils.resolveDuration(
						R.attr.motionDurationShort3, /* defaultValue= */ 100, 	textInputLayout.getContext());
		scaleDuration =
				MaterialThemeUtils.resolveDuration(
						R.attr.motionDurationShort3,
						/* defaultValue= */ 150,
						textInputLayout.getContext());
		linearInterpolator =
				MaterialThemeUtils.resolveInterpolator(
						textInputLayout.getContext(),
						R.attr.motionEasingLinearInterpolator,
						Easing.LINEAR);
		emphasizedInterpolator =
				MaterialThemeUtils.resolveInterpolator(
						textInputLayout.getContext(),
						R.attr.motionEasingEmphasizedInterpolator,
						Easing.EMPHASIZED);
	}

	@Override
	public void onInitialize() {
		// With suffix text set, the starting visibility is left as it is. animateToVisible needs
		// createAnimators to have run first, since it uses animatorSet and fadeOutAnimator
		// directly.
		if (editTextHolder.suffixText != null) {
			return;
		}
		// Disable the end icon by default. It should only be enabled when there's input in the editText.
		animateToVisible(/* visible= */ shouldShowEndIcon());
	}

	@Override
	public int getEndIconContentDescription() {
		return R.string.clear_text_end_icon_content_description;
	}

	@Override
	public int getEndIconDrawable() {
		return R.drawable.mtrl_ic_cancel;
	}

	@Override
	public View.OnFocusChangeListener getOnFocusChangeListener() {
		return focusListener;
	}

	@Override
	public View.OnClickListener getOnClickListener() {
		return clickListener;
	}

	@Override
	public View.OnFocusChangeListener getEditTextFocusListener() {
		return focusListener;
	}

	@Override
	public void setEditText(EditText editText) {
		this.editText = editText;
		// Visibility is set at once, with no animation; a null field makes shouldShowEndIcon
		// false, so the icon is hidden.
		textInputLayout.setEndIconVisible(shouldShowEndIcon());
	}

	@Override
	public void onEditTextFocusChanged(boolean hasFocus) {
		if (editTextHolder.suffixText == null) {
			return;
		}
		animateToVisible(hasFocus);
	}

	/** Creates the ValueAnimator objects used for showing/hiding the icon. */
	@Override
	public void createAnimators() {
		// Showing runs a scale from 0.8 to 1 and an alpha from 0 to 1 together, so the icon grows
		// slightly while it fades in. The hiding fade from 1 to 0 reuses the fade-in duration.
		ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.8f, 1f);
		scaleAnimator.setInterpolator(emphasizedInterpolator);
		scaleAnimator.setDuration(scaleDuration);
		scaleAnimator.addUpdateListener(
				new EndIconAnimatorUpdateListener(this, 1));

		ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
		alphaAnimator.setInterpolator(linearInterpolator);
		alphaAnimator.setDuration(fadeInDuration);
		alphaAnimator.addUpdateListener(
				new EndIconAnimatorUpdateListener(this, 0));
		animatorSet = new AnimatorSet();
		animatorSet.playTogether(scaleAnimator, alphaAnimator);
		animatorSet.addListener(
				new EndIconAnimatorListener(this, 0));

		ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
		fadeOutAnimator.setInterpolator(linearInterpolator);
		fadeOutAnimator.setDuration(fadeInDuration);
		fadeOutAnimator.addUpdateListener(
				new EndIconAnimatorUpdateListener(this, 0));
		this.fadeOutAnimator = fadeOutAnimator;
		this.fadeOutAnimator.addListener(new EndIconAnimatorListener(this, 1));
	}

	@Override
	public void onPostDelayed() {
		if (editText != null) {
			editText.post(new ThreadTask(11, this));
		}
	}

	/**
	 * Animates the visibility of the end icon.
	 *
	 * @param isVisible true to animate the icon in, false to animate it out.
	 */
	public void animateToVisible(boolean isVisible) {
		boolean previouslyVisible = editTextHolder.isEndIconVisible();
		boolean isIconVisible = isVisible;
		// True when the requested state equals the current one. Each animator is then started and
		// ended at once, which jumps it to its final values: a visible icon asked to stay visible
		// snaps to full scale and alpha.
		boolean wasIconVisible = previouslyVisible == isIconVisible;
		// A show request is ignored while the show set is still running, so it does not restart
		// midway. The fade-out is cancelled first, so the two never run together.
		if (isVisible && !animatorSet.isRunning()) {
			fadeOutAnimator.cancel();
			animatorSet.start();
			if (wasIconVisible) {
				animatorSet.end();
			}
		} else if (!isVisible) {
			animatorSet.cancel();
			fadeOutAnimator.start();
			if (wasIconVisible) {
				fadeOutAnimator.end();
			}
		}
	}

	public boolean shouldShowEndIcon() {
		// Only show the end icon when the editText or the icon has focus and there is input.
		return editText != null
				&& (editText.hasFocus() || focusTarget.hasFocus())
				&& editText.getText().length() > 0;
	}

}
