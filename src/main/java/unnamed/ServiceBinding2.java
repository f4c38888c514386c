/*
 * A binding subtype with pass-through constructors and an abstract bindTo that returns another
 * binding of this type.
 */
package unnamed;

public abstract class ServiceBinding2 extends ServiceBinding {
    public ServiceBinding2(int i, Class type) {
        super(i, type);
    }

    public ServiceBinding2(TypeDescriptor desc) {
        super(desc);
    }

    public ServiceBinding2(Class type) {
        super(type);
    }

    public abstract ServiceBinding2 bindTo(BindingTarget target);

}
