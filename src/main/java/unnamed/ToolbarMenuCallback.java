/*
 * A multi-role callback whose behaviour depends on what the target object holds. It may hold a
 * ToolbarMenuHost for the menu callbacks, a DirectionAlgorithm for isRtlText, or a main-looper
 * Handler for runOrPost. The running flag serves as a re-entry guard in onStateChanged and
 * runOrPost, and as the fallback answer in isRtlText when direction cannot be decided.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.ActionMenuView;

/**
 * Shared helper whose role depends on what {@link #target} holds: a menu state listener,
 * a text direction check or a main-thread task dispatcher.
 */
public final class ToolbarMenuCallback
        implements MenuStateListener {

    public final Object target;
    public boolean running;

    /**
     * The no-argument form creates a main-looper Handler, which is the only target runOrPost can
     * use.
     */
    public ToolbarMenuCallback() {
        target = new Handler(Looper.getMainLooper(), new MainHandlerCallback(1));
    }

    /**
     * The running flag stops a close triggered from inside this method from re-entering it. The
     * overflow menu is hidden, any popup still showing is dismissed, and the window callback then
     * gets onPanelClosed with feature id 108.
     */
    @Override
    public void onStateChanged(PanelMenu menu, boolean open) {
        ToolbarMenuHost host = (ToolbarMenuHost) target;
        if (running) {
            return;
        }
        running = true;
        ActionMenuView actionMenuView = host.toolbarWrapper.a.h;
        if (actionMenuView != null) {
            MenuPopupController presenter = actionMenuView.A;
            if (presenter != null) {
                presenter.hideOverflowMenu();
                OverflowPopup overflowMenuPopup = presenter.overflowPopup;
                if (overflowMenuPopup != null && overflowMenuPopup.isShowing()) {
                    overflowMenuPopup.popup.dismiss();
                }
            }
        }
        host.windowCallback.onPanelClosed(108, menu);
        running = false;
    }

    public boolean isRunning() {
        return this.running;
    }

    public boolean isRtlText(CharSequence text, int precedingCharCount) {
        // Null text, a negative count or a count longer than the text is reported and answered
        // with false.
        if (text == null || precedingCharCount < 0 || text.length() - precedingCharCount < 0) {
            ArgumentErrors.reportInvalidArguments();
            return false;
        }
        Object callback = this.target;
        if (((DirectionAlgorithm) callback) == null) {
            return isRunning();
        }
        // 0 = right-to-left, 1 = left-to-right, 2 = not decided yet
        int i = 2;
        // Looks at up to precedingCharCount characters and stops at the first one with a strong
        // direction. LEFT_TO_RIGHT and the LRE/LRO embeddings (14, 15) decide left-to-right.
        // RIGHT_TO_LEFT, RIGHT_TO_LEFT_ARABIC and RLE/RLO (16, 17) decide right-to-left. For
        // example, "abc" yields false, while text of only digits stays undecided and falls back to
        // running.
        for (int i2 = 0; i2 < precedingCharCount && i == 2; i2++) {
            byte directionality = Character.getDirectionality(text.charAt(i2));
            ToolbarMenuCallback defaultHeuristic = TextDirections.DEFAULT;
            if (directionality != 0) {
                if (directionality == 1 || directionality == 2) {
                    i = 0;
                    continue;
                }
                switch (directionality) {
                    case 14:
                    case 15:
                        break;
                    case 16:
                    case 17:
                        i = 0;
                        continue;
                    default:
                        i = 2;
                        continue;
                }
            }
            i = 1;
        }
        if (i == 0) {
            return true;
        }
        if (i != 1) {
            return isRunning();
        }
        return false;
    }

    public synchronized void runOrPost(QueuedTask runnable, boolean async) {
        // Work is posted as message 1 when another task is already running or the caller asks for
        // async. This keeps a task from running inside another one.
        if (running || async) {
            ((Handler) target).obtainMessage(1, runnable).sendToTarget();
            return;
        }
        running = true;
        runnable.perform();
        running = false;
    }

    /**
     * Forwards the opening to the window callback with the same feature id 108 that onStateChanged
     * uses, and always accepts it.
     */
    @Override
    public boolean shouldHandle(PanelMenu parent) {
        ((ToolbarMenuHost) target).windowCallback.onMenuOpened(108, parent);
        return true;
    }

    public ToolbarMenuCallback(Object target, boolean running) {
        this.target = target;
        this.running = running;
    }

    public ToolbarMenuCallback(Object target) {
        this.target = target;
    }

    public ToolbarMenuCallback(boolean running, String[] target) {
        this.running = running;
        this.target = target;
    }

    /**
     * Delegates to the single-argument constructor, then sets the flag.
     */
    public ToolbarMenuCallback(DirectionAlgorithm algorithm, boolean running) {
        this(algorithm);
        this.running = running;
    }
}
