/*
 * Extends TextView in two ways. It always reports itself focused and passes on only gains of
 * focus, so focus-dependent TextView behaviour such as a marquee keeps running. setText turns
 * markers of the form [img src=NAME color=ATTR alpha=N/] into inline icons, each a tinted drawable
 * shown through an ImageSpan.
 */
package app.weltalor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import app.weltalor.WeltaLorApplication;
import app.weltalor.trial.R;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoScrollingTextView extends TextView{

    /**
     * newSpannable copies the source together with any spans it already has, so spans set earlier
     * stay visible to the overlap check below.
     */
    public static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    public AutoScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true regardless of real focus makes TextView treat the view as focused at all
     * times.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // A loss of focus is not passed to TextView, so it never clears its focus-dependent state.
        if (gainFocus) super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void setText(CharSequence source, BufferType type) {
        Context context = getContext();
        Spannable spannable = spannableFactory.newSpannable(source);
        // Example: "[img src=ic_star color=colorAccent alpha=128/]" gives group 1 "ic_star", group
        // 2 "colorAccent" and group 3 "128". Names may hold only letters, digits and underscores,
        // and alpha only digits.
        Matcher matcher = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q color=\\E([a-zA-Z0-9_]+?)\\Q alpha=\\E([0-9]+?)\\Q/]\\E").matcher(spannable);
        while (matcher.find()) {
            boolean addSpan = true;
            // image spans inside the match are replaced; a span reaching beyond the match keeps a new one from being added
            ImageSpan imageSpans[] = spannable.getSpans(matcher.start(),
                    matcher.end(), ImageSpan.class);
            for (ImageSpan imageSpan : imageSpans) {
                int spanStart = spannable.getSpanStart(imageSpan);
                int spanEnd = spannable.getSpanEnd(imageSpan);
                if (spanStart < matcher.start() || spanEnd > matcher.end()) {
                    addSpan = false;
                    break;
                }
                spannable.removeSpan(imageSpan);
            }

            String imgSrc = spannable.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
            int drawableId = context.getResources().getIdentifier(imgSrc, "drawable", context.getPackageName());
            String colorSrc = spannable.subSequence(matcher.start(2), matcher.end(2)).toString().trim();
            // A digit run beyond int range throws NumberFormatException here. setAlpha expects 0
            // to 255.
            int alpha = Integer.parseInt(spannable.subSequence(matcher.start(3), matcher.end(3)).toString().trim());
            int colorId = context.getResources().getIdentifier(colorSrc, "attr", context.getPackageName());

            if (addSpan) {
                TypedValue typedValue = new TypedValue();
                Context appContext = WeltaLorApplication.getAppContext();
                Resources.Theme theme = appContext.getTheme();
                // The attribute is resolved against the application theme, not the view's own
                // context. Passing true follows references, so data holds the final color value.
                theme.resolveAttribute(colorId, typedValue, true);
                int color = typedValue.data;
                // mutate gives this span its own drawable state, so the tint and alpha do not
                // change other users of the same drawable resource.
                Drawable drawable = AppCompatResources.getDrawable(WeltaLorApplication.getAppContext(), drawableId).mutate();
                drawable.setTint(color);
                drawable.mutate();
                // The size is 44 by 44 pixels, whatever the screen density.
                drawable.setBounds(0, 0, 44, 44);
                drawable.setAlpha(alpha);
                // The span covers the whole marker, so the icon is drawn in place of the marker
                // text.
                spannable.setSpan(new ImageSpan(drawable,
                                ImageSpan.ALIGN_BASELINE), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The text is always stored as SPANNABLE, whatever type the caller asked for.
        super.setText(spannable, BufferType.SPANNABLE);
    }
}
