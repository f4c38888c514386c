package unnamed;

/**
 * Where an AirPlay sink's session stands.
 */
public enum SessionPhase {
    INITIAL
}
