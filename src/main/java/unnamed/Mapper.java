/*
 * Defines a mapping from a DecodingContext whose default entry point delegates to map.
 */
package unnamed;

public interface Mapper {
    default public Object mapDefault(DecodingContext ctxt) {
        return this.map(ctxt);
    }

    public Object map(DecodingContext ctxt);
}
