/*
 * Life-cycle component that logs each start and stop at debug level before handing off to
 * LifeCycleBase. It lets destroy run only from state 0, and then also destroys the context
 * handler's manager when a handler is set.
 */
package unnamed;

/**
 * Base class for life-cycle components that log when they start and stop.
 */
public abstract class AbstractLifeCycleComponent extends LifeCycleBase implements Connector {

    public static final Log2 LOG = LogConfig.getLogger(AbstractLifeCycleComponent.class.getName());

    public ContextHandler contextHandler;

    @Override
    public void destroy() {
        // 0: stopped
        if (state == 0) {
            super.destroy();
            if (contextHandler != null) {
                contextHandler.manager.destroy();
            }
            return;
        }
        // Any non-zero state ends here, without calling super.destroy.
        ValidationUtils.illegalState("!STOPPED");
    }


    @Override
    public void start() {
        LOG.debug("starting {}", new Object[]{this});
        super.start();
    }

    @Override
    public void stop() {
        LOG.debug("stopping {}", new Object[]{this});
        super.stop();
    }
}
