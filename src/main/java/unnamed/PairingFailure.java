/*
 * Final subclass of ErrorBase that declares no members of its own.
 */
package unnamed;

public final class PairingFailure extends ErrorBase {
}
