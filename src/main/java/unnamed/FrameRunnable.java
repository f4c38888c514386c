/*
 * Wraps a Runnable as a Choreographer frame callback, so the task runs when a frame is delivered;
 * frameTimeNanos is not passed to it.
 */
package unnamed;

import android.view.Choreographer;

/**
 * Choreographer frame callback that runs a Runnable.
 */
public final class FrameRunnable implements Choreographer.FrameCallback {

	public final int type;

	public final Runnable task;

	public FrameRunnable(Runnable it, int type) {
		this.type = type;
		task = it;
	}

	@Override
	public final void doFrame(long frameTimeNanos) {
		switch (type) {
			case 0: task.run(); break;
			default: task.run(); break;
		}
	}

}
