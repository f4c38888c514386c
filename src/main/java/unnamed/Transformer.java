/*
 * Single-method contract that maps one Transformable to another.
 */
package unnamed;

public interface Transformer {
    Transformable transform(Transformable d);
}
