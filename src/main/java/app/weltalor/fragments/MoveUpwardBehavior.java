/*
 * Coordinator behavior that moves a view up by the part of a Snackbar that is on screen and pads
 * its top by the same amount, then resets both when the Snackbar is removed.
 */
package app.weltalor.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

public class MoveUpwardBehavior extends CoordinatorLayout.Behavior<View> {

    public MoveUpwardBehavior() {
    }

    public MoveUpwardBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View
            child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent,
                                          View child, View dependency) {
        // A Snackbar of height 150 at translation 0 gives -150; halfway in, at translation 75, it
        // gives -75; min keeps the shift from ever going downward.
        float translationY = Math.min(0,
                dependency.getTranslationY() - dependency.getHeight());
        // Cancels any running animation on the child so it cannot overwrite the translation set
        // next.
        ViewCompat.animate(child).cancel();
        child.setTranslationY(translationY);
        child.setPadding(0, -Math.round(translationY), 0, 0);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent,
                                       View child, View dependency) {
        child.setPadding(0, 0, 0, 0);
        child.setTranslationY(0);
    }
}
