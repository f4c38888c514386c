/*
 * An immutable pair of a Class and a ServiceHandler.
 */
package unnamed;

public final class ServiceBinding {
	public final Class type;
	public final ServiceHandler target;

	public ServiceBinding(Class type, ServiceHandler target) {
		super();
		this.type = type;
		this.target = target;
	}
}
