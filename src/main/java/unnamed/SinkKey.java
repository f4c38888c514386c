/*
 * Pairs a Target with an Executor as a key whose equality and hash depend only on the Target.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class SinkKey {

  public final Target source;

  public final Executor executor;

  public SinkKey(Target source, Executor executor) {
    this.source = source;
    this.executor = executor;
  }

  // equality is based on the identity of the source only
  @Override
  public final boolean equals(Object obj) {
    if (!(obj instanceof SinkKey)) {
      return false;
    }
    var other = (SinkKey) obj;
    return this.source == other.source;
  }

  @Override
  public final int hashCode() {
    // Equal keys share one source object and so share its hash; keys that differ only in executor
    // are equal.
    return source.hashCode();
  }
}
