package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Releases resources retained by the entry.
 */
public final class ResourceReleaser implements IdleFlusher {

	public final ResourcePool pool;

	public final SavedStateController owner;

	public ResourceReleaser(ResourcePool pool, SavedStateController owner) {
		this.pool = pool;
		this.owner = owner;
	}

	@Override
	public final void flushIdle(boolean canFlush) {
		// When canFlush is false the call does nothing, so no entry is cleared, released or
		// retained.
		if (!canFlush) return;

		synchronized (pool) {
			SavedStateController save = owner;

			for (PoolEntry item : (ArrayList<PoolEntry>) ConstantsHolder.snapshot((Set) save.items)) {
				// Busy or expired entries are skipped entirely: never cleared, released or added
				// to retained.
				if (item.isBusy() || item.isExpired()) continue;

				item.clear();

				// Entries are released at once unless the owner keeps them for later
				if (!save.keepAlive) item.release();
				else ((HashSet) save.retained).add(item);
			}
		}
	}

}
