/*
 * An immutable pair of a Class and the ClassFactory stored with it.
 */
package unnamed;

public final class TypeBinding {
	public final ClassFactory factory;
	public final Class type;

	public TypeBinding(Class type, ClassFactory factory) {
		super();
		this.type = type;
		this.factory = factory;
	}
}
