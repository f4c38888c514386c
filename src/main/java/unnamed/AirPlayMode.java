package unnamed;

/**
 * The access control a receiver announces in its TXT record: type 1 lets everyone in, 2 only
 * members of its home (acl 1), 3 a restriction of another kind (acl above 1 or act above 0).
 */
public final class AirPlayMode {
    public final int type;
    public final Integer rawAcl;
    public final Integer rawAct;

    public AirPlayMode(int type, Integer rawAcl, Integer rawAct) {
        this.type = type;
        this.rawAcl = rawAcl;
        this.rawAct = rawAct;
    }

    /**
     * A restricted receiver does not take an AirPlay 2 session from this sender.
     */
    public final boolean isRestricted() {
        return type != 1;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof AirPlayMode)) return false;
        AirPlayMode mode = (AirPlayMode) other;
        return type == mode.type && java.util.Objects.equals(rawAcl, mode.rawAcl) && java.util.Objects.equals(rawAct, mode.rawAct);
    }

    @Override
    public final int hashCode() {
        return java.util.Objects.hash(type, rawAcl, rawAct);
    }
}
