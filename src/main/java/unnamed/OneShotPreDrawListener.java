package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs an action once, just before the next draw, and then unregisters itself. If the view
 * detaches first, it unregisters without running the action.
 */
public final class OneShotPreDrawListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public final View view;
    /**
     * This is kept separately because attaching gives the view a new ViewTreeObserver. The stored
     * one may no longer be alive.
     */
    public ViewTreeObserver observer;
    public final Runnable action;

    public OneShotPreDrawListener(View view, Runnable runnable) {
        this.view = view;
        observer = view.getViewTreeObserver();
        action = runnable;
    }

    public static void attachOnPreDraw(View view, Runnable runnable) {
        if (view != null) {
            OneShotPreDrawListener listener = new OneShotPreDrawListener(view, runnable);
            view.getViewTreeObserver().addOnPreDrawListener(listener);
            view.addOnAttachStateChangeListener(listener);
            return;
        }
        // A null view is rejected with a NullPointerException.
        ActionDispatcher.throwNullPointer("view == null");
    }

    @Override
    public final boolean onPreDraw() {
        // A dead observer cannot remove listeners, so the view's current observer is used instead.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        } else {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        view.removeOnAttachStateChangeListener(this);
        // The action runs after both listeners are removed, so it fires only once.
        action.run();
        // Returning true lets the current draw go ahead.
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        observer = v.getViewTreeObserver();
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        } else {
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        view.removeOnAttachStateChangeListener(this);
    }
}
