package unnamed;

/**
 * Adds nothing to AbstractLifeCycleComponent; it serves as a common base.
 */
public abstract class ServiceBase extends AbstractLifeCycleComponent
{
    public ServiceBase() {}
}
