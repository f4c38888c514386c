/*
 * Unchecked exception that carries a message and the HostFragment it concerns, kept as owner.
 */
package unnamed;

public final class RequestException extends RuntimeException {
  public final HostFragment owner;

  public RequestException(HostFragment owner, String message) {
    super(message);
    this.owner = owner;
  }
}
