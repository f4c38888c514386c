/*
 * Keeps one view and reacts to three callbacks. onStart raises the cancelled flag. onRestore
 * passes the view to a static helper and clears the flag. onFinish acts on the view and forwards
 * pendingState only while the flag is clear.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActionModeCallbackAdapter implements ActionModeCallback {
	public boolean cancelled = false;
	public int pendingState = 0;
	public final View target;

	public ActionModeCallbackAdapter(FloatingActionButton target) {
		super();
		this.target = target;
	}

	public ActionModeCallbackAdapter(ActionBarContextView target) {
		super();
		this.target = target;
	}

	@Override
	public void onStart() {
		this.cancelled = true;
	}

	@Override
	public void onFinish() {
		// An onStart with no onRestore after it turns every later onFinish into a no-op.
		if (this.cancelled) {
			return;
		} else {
			ActionBarContextView view = (ActionBarContextView)this.target;
			view.m = null;
			ActionBarContextView.b(view, this.pendingState);
		}

	}

	@Override
	public void onRestore() {
		ActionBarContextView.a((ActionBarContextView)this.target);
		this.cancelled = false;
	}
}
