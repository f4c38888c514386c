package unnamed;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds the parameters, the own and peer points, and values derived from them. Equality and
 * hashing use only params, publicPoint and peerPoint, since the rest derive from those.
 */
public final class KeyAgreementState implements Serializable {

    public final Element peerPoint;

    public final ElementParams params;

    public final Element publicPoint;

    public final Element selfCombined;

    public final CompositeElement addResult;

    public final CompositeElement mulResult;

    public final CompositeElement combined;

    public final CompositeElement select(final int index)
    {
        // Ordinal 2 and any unmapped ordinal yield null.
        switch (EnumOrdinals.ordinalOf(index)) {
            case 0:
                return addResult;
            case 1:
                return mulResult;
            case 3:
                return combined;
        }
        return null;
    }

    public final boolean equals(final Object cp)
    {
        // The null check comes before the identity check.
        if (cp == null) {
            return false;
        }

        if (cp == this) {
            return true;
        }

        if (cp instanceof KeyAgreementState) {
            final KeyAgreementState agreementState = (KeyAgreementState) cp;

            return (params.equals(agreementState.params)
                        && publicPoint.equals(agreementState.publicPoint)
                        && peerPoint.equals(agreementState.peerPoint));
        }

        return false;
    }

    public final int hashCode()
    {
        int i = params.hashCode() ^ Arrays.hashCode(publicPoint.values);
        return i ^ Arrays.hashCode(this.peerPoint.values);
    }

    public KeyAgreementState(final ElementParams params, final byte[] publicPoint, final Element peerPoint) {
        this.params = params;
        // publicPoint has to be decoded before selfCombined, which combines it with itself.
        this.publicPoint = params.decodeElement(publicPoint);
        this.selfCombined = this.publicPoint.combine(this.publicPoint);
        this.peerPoint = peerPoint;

        Element param = params.one;
        // Each composite receives this while the constructor is still running. params and the
        // points are already assigned, but the composite fields are still null.
        addResult = new CompositeElement(this, 1, param, params.two, params.two, null);

        param = params.one;
        mulResult = new CompositeElement(this, 2, param, params.two, params.two, param);
        combined = CompositeElement.create(this, params.two, params.two, params.one);
    }
}
