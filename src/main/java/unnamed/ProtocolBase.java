/*
 * Protocol base that passes null to its BaseProtocol constructor.
 */
package unnamed;

public abstract class ProtocolBase extends BaseProtocol {
    protected ProtocolBase() {
        super(null);
    }
}
