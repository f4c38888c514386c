package unnamed;

public final class IndexedValue {

    public final int end;
    public final int start;
    public Object value;

    /**
     * Takes end before start. The value starts null.
     */
    public IndexedValue(int end, int start) {
        this.end = end;
        this.start = start;
    }
}
