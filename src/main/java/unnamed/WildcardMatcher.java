package unnamed;

public final class WildcardMatcher extends TypeBase implements Matchable {
    /**
     * Passes 4 to TypeBase; acceptedType starts as "*" and can be reassigned.
     */
    public String acceptedType = "*";

    public WildcardMatcher() {
        super(4);
    }
}
