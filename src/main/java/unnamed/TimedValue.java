/*
 * Immutable pair of a name and a long timestamp.
 */
package unnamed;

public final class TimedValue {
    public final long timestamp;
    public final String name;

    public TimedValue(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }
}
