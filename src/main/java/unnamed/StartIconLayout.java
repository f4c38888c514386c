/*
 * Builds and maintains the strip at the start of a TextInputLayout: a checkable start icon
 * followed by a prefix text view. The constructor reads tint, drawable, description, size, scale
 * type and prefix styling from the typed array held by the ResourceAccessor. Icon changes go
 * through setStartIconDrawable and setStartIconVisible, which keep the prefix padding and this
 * container's visibility in step. updatePrefixPadding depends on the layout's EditText and does
 * nothing until it exists.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.weltalor.trial.R;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

public final class StartIconLayout extends LinearLayout {
    public boolean hintEnabled;
    public View.OnLongClickListener startIconLongClickListener;
    public ColorStateList startIconTintList;
    public PorterDuff.Mode startIconTintMode;
    public final CheckableImageButton startIconView;
    public ImageView.ScaleType startIconScaleType;
    public final PrefixTextView prefixTextView;
    public int startIconSize;
    public final TextInputLayout textInputLayout;
    public CharSequence prefixText;
    
    public StartIconLayout(final TextInputLayout textInputLayout, final ResourceAccessor resourceAccessor) {
        super(textInputLayout.getContext());
        this.textInputLayout = textInputLayout;
        // Starts gone; updateVisibility at the end of construction decides whether it shows.
        this.setVisibility(8);
        this.setOrientation(0);
        this.setLayoutParams(new FrameLayout.LayoutParams(-2, -1, 8388611));
        // Inflated without attaching and added as the first child at the end, so it sits before
        // the prefix.
        this.startIconView = (CheckableImageButton)LayoutInflater.from(this.getContext()).inflate(R.layout.design_text_input_start_icon, (ViewGroup)this, false);
        this.prefixTextView = new PrefixTextView(this.getContext(), null);
        // With compact spacing the icon's end margin is 0, which getPrefixTextWidth then adds as
        // nothing.
        if (DrawableUtils.useCompactSpacing(this.getContext())) {
            ((ViewGroup.MarginLayoutParams)this.startIconView.getLayoutParams()).setMarginEnd(0);
        }
        final View.OnLongClickListener startIconLongClickListener = this.startIconLongClickListener;
        this.startIconView.setOnClickListener((View.OnClickListener)null);
        ViewUtils.updateLongClickable(this.startIconView, startIconLongClickListener);
        this.startIconLongClickListener = null;
        this.startIconView.setOnLongClickListener((View.OnLongClickListener)null);
        ViewUtils.updateLongClickable(this.startIconView, null);
        final TypedArray typedArray = (TypedArray)resourceAccessor.source;
        // Tint list and mode are read before the drawable, because setStartIconDrawable applies
        // whatever tint is stored at that moment.
        if (typedArray.hasValue(70)) {
            this.startIconTintList = DrawableUtils.getColorStateList(this.getContext(), resourceAccessor, 70);
        }
        if (typedArray.hasValue(71)) {
            this.startIconTintMode = PairingHttp.parseTintMode(typedArray.getInt(71, -1), (PorterDuff.Mode)null);
        }
        if (typedArray.hasValue(67)) {
            this.setStartIconDrawable(resourceAccessor.getDrawable(67));
            // Content description and checkable are read only when a drawable was given; checkable
            // defaults to true.
            if (typedArray.hasValue(66)) {
                final CharSequence text = typedArray.getText(66);
                if (this.startIconView.getContentDescription() != text) {
                    this.startIconView.setContentDescription(text);
                }
            }
            this.startIconView.setCheckable(typedArray.getBoolean(65, true));
        }
        // The size defaults to the minimum touch target dimension, and a negative size stops
        // construction.
        final int dimensionPixelSize = typedArray.getDimensionPixelSize(68, this.getResources().getDimensionPixelSize(R.dimen.mtrl_min_touch_target_size));
        if (dimensionPixelSize < 0) {
            ValidationUtils.fail("startIconSize cannot be less than 0");
            throw null;
        }
        // The field starts at 0, so a size of 0 leaves the icon's minimum width and height
        // untouched, while any other size sets both.
        if (dimensionPixelSize != this.startIconSize) {
            this.startIconSize = dimensionPixelSize;
            this.startIconView.setMinimumWidth(dimensionPixelSize);
            this.startIconView.setMinimumHeight(dimensionPixelSize);
        }
        if (typedArray.hasValue(69)) {
            this.startIconScaleType = ViewUtils.toScaleType(typedArray.getInt(69, -1));
            this.startIconView.setScaleType(this.startIconScaleType);
        }
        this.prefixTextView.setVisibility(8);
        this.prefixTextView.setId(R.id.textinput_prefix_text);
        this.prefixTextView.setLayoutParams((ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-2, -2));
        this.prefixTextView.setAccessibilityLiveRegion(1);
        this.prefixTextView.setTextAppearance(typedArray.getResourceId(61, 0));
        if (typedArray.hasValue(62)) {
            this.prefixTextView.setTextColor((ColorStateList)resourceAccessor.getColorStateList(62));
        }
        final CharSequence text2 = typedArray.getText(60);
        final String s = null;
        CharSequence prefixText;
        // Empty or missing prefix text is stored as null, which updateVisibility tests, so an
        // empty string hides the prefix even though it is still set on the view.
        if (TextUtils.isEmpty(text2)) {
            prefixText = s;
        }
        else {
            prefixText = text2;
        }
        this.prefixText = prefixText;
        this.prefixTextView.setText(text2);
        this.updateVisibility();
        this.addView((View)this.startIconView);
        this.addView((View)this.prefixTextView);
    }
    
    /**
     * Sums this layout's start padding, the icon's measured width and end margin when it is
     * visible, and the prefix's start padding; padding 4, icon 48 with margin 8 and prefix padding
     * 0 give 60, or 4 when the icon is gone.
     */
    public final int getPrefixTextWidth() {
        final CheckableImageButton startIconView = this.startIconView;
        int n = 0;
        if (startIconView.getVisibility() == 0) {
            n = ((View)startIconView).getMeasuredWidth() + ((ViewGroup.MarginLayoutParams)((View)startIconView).getLayoutParams()).getMarginEnd();
        }
        return this.getPaddingStart() + n + this.prefixTextView.getPaddingStart();
    }
    
    /**
     * Padding is refreshed after every measure so the prefix follows the edit text's current
     * compound padding.
     */
    @Override
    public final void onMeasure(final int n, final int n2) {
        super.onMeasure(n, n2);
        this.updatePrefixPadding();
    }
    
    /**
     * A non-null drawable is tinted with the stored list and mode, shown, and has its tint
     * refreshed; null hides the icon and clears its listeners and content description.
     */
    public final void setStartIconDrawable(final Drawable imageDrawable) {
        final CheckableImageButton startIconView = this.startIconView;
        startIconView.setImageDrawable(imageDrawable);
        if (imageDrawable != null) {
            final ColorStateList startIconTintList = this.startIconTintList;
            final PorterDuff.Mode startIconTintMode = this.startIconTintMode;
            final TextInputLayout textInputLayout = this.textInputLayout;
            ViewUtils.applyIconTint(textInputLayout, startIconView, startIconTintList, startIconTintMode);
            this.setStartIconVisible(true);
            ViewUtils.refreshIconTint(textInputLayout, startIconView, this.startIconTintList);
        }
        else {
            this.setStartIconVisible(false);
            final View.OnLongClickListener startIconLongClickListener = this.startIconLongClickListener;
            startIconView.setOnClickListener((View.OnClickListener)null);
            ViewUtils.updateLongClickable(startIconView, startIconLongClickListener);
            this.startIconLongClickListener = null;
            startIconView.setOnLongClickListener((View.OnLongClickListener)null);
            ViewUtils.updateLongClickable(startIconView, null);
            if (((View)startIconView).getContentDescription() != null) {
                ((View)startIconView).setContentDescription((CharSequence)null);
            }
        }
    }
    
    public final void setStartIconVisible(final boolean b) {
        final CheckableImageButton startIconView = this.startIconView;
        // Acts only when the requested state differs from the current one, so repeat calls don't
        // redo padding and visibility.
        if ((((View)startIconView).getVisibility() == 0) != b) {
            int visibility;
            if (b) {
                visibility = 0;
            }
            else {
                visibility = 8;
            }
            ((View)startIconView).setVisibility(visibility);
            this.updatePrefixPadding();
            this.updateVisibility();
        }
    }
    
    public final void updatePrefixPadding() {
        final EditText l = this.textInputLayout.l;
        // Nothing is padded while the layout's l field is null.
        if (l == null) {
            return;
        }
        int paddingStart;
        // With the icon visible the prefix gets no start padding; with it gone the prefix takes
        // the edit text's start padding. Top and bottom follow the edit text's compound padding,
        // and the end gap is a fixed dimension.
        if (this.startIconView.getVisibility() == 0) {
            paddingStart = 0;
        }
        else {
            paddingStart = ((View)l).getPaddingStart();
        }
        final int compoundPaddingTop = l.getCompoundPaddingTop();
        final int dimensionPixelSize = this.getContext().getResources().getDimensionPixelSize(R.dimen.material_input_text_to_prefix_suffix_padding);
        final int compoundPaddingBottom = l.getCompoundPaddingBottom();
        final PrefixTextView prefixTextView = this.prefixTextView;
        prefixTextView.setPaddingRelative(paddingStart, compoundPaddingTop, dimensionPixelSize, compoundPaddingBottom);
    }
    
    public final void updateVisibility() {
        // The prefix is shown when there is prefix text and the hint flag is not set
        boolean prefixVisible = this.prefixText != null && !this.hintEnabled;
        int visibility;
        // The container shows when either child shows; with the icon gone and prefix text present,
        // hintEnabled false shows both container and prefix, while hintEnabled true hides both.
        if (this.startIconView.getVisibility() == 0 || prefixVisible) {
            visibility = 0;
        }
        else {
            visibility = 8;
        }
        this.setVisibility(visibility);
        final PrefixTextView prefixTextView = this.prefixTextView;
        if (prefixVisible) {
            visibility = 0;
        }
        else {
            visibility = 8;
        }
        prefixTextView.setVisibility(visibility);
        this.textInputLayout.s();
    }
}
