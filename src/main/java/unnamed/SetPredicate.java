package unnamed;

import java.util.function.Predicate;

/**
 * Matches a sink manager that holds a sink in the given state.
 */
public final class SetPredicate implements Predicate<SinkBase> {
    public final int kind;
    public final ConnectionState state;

    public SetPredicate(int kind, ConnectionState state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final boolean test(SinkBase sinkBase) {
        return sinkBase.isInState(this.state);
    }
}
