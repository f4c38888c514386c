package unnamed;

import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class AbstractExecutorQueue extends ServletBase implements DispatchPool {

    public static final Log2 log;
    public final ExecutorService executor;
    static {
        Properties properties = LogConfig.properties;
        log = LogConfig.getLogger(AbstractExecutorQueue.class.getName());
    }

    public AbstractExecutorQueue(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public final boolean isSaturated() {
        ExecutorService executorService = this.executor;
        if (executorService instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor)executorService;
            int poolSize = threadPoolExecutor.getPoolSize();
            int maxPoolSize = threadPoolExecutor.getMaximumPoolSize();
            // Saturated when the pool is at its maximum and queued tasks are at least the idle
            // threads. For example, 4 of 4 threads with 3 active leaves 1 idle, so 1 queued task
            // saturates.
            if (poolSize == maxPoolSize) {
                int queueSize = threadPoolExecutor.getQueue().size();
                // Re-read because the pool may have changed since the first read.
                poolSize = threadPoolExecutor.getPoolSize();
                int activeCount = threadPoolExecutor.getActiveCount();
                if (queueSize >= poolSize - activeCount) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean tryExecute(Runnable runnable) {
        try {
            this.executor.execute(runnable);
            return true;
        } catch (RejectedExecutionException rejectedExecutionException) {
            Log2 logger = log;
            logger.warn(rejectedExecutionException);
            return false;
        }
    }
}
