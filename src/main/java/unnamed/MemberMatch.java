package unnamed;

/**
 * The sink a packet from a receiver belongs to. kind: 1 matched by socket address, 2 by host
 * alone among the connected RAOP sinks, 3 host shared by several sinks, 4 no match (sink null).
 */
public final class MemberMatch {
    public final AirPlaySink sink;
    public final int kind;
    public final int count;

    public MemberMatch(AirPlaySink sink, int kind, int count) {
        this.sink = sink;
        this.kind = kind;
        this.count = count;
    }
}
