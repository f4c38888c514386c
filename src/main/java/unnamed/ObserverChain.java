package unnamed;

import java.util.ArrayList;

public class ObserverChain extends ObserverBase
{
    public int mode;

    public ObserverChain(NodeSource source)
    {
        super(source);
        if (source instanceof PrimarySource) {
            type = 2;
        } else {
            type = 3;
        }
    }

    /**
     * Only the first call stores the value and notifies dependents; later calls are ignored.
     * Setting resolved first makes a re-entrant resolve a no-op.
     */
    @Override
    public final void resolve(int value) {
        if (!resolved) {
            resolved = true;
            this.value = value;
            for (Dependent dependent : (ArrayList<Dependent>) dependents)
                dependent.update(dependent);
        }
    }
}
