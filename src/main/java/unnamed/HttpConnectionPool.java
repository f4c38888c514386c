/*
 * Client-side connection pool that sets up HTTP buffer settings, two timeout queues, a worker
 * thread pool and a request handler, all managed as components of a container. `start` must run
 * before requests go out: it fills in the buffer types, stamps both timers, creates the thread
 * pool if none was set, and picks the handler by `protocolMode`. `stop` closes every open
 * connection, cancels both timers and releases the components that `start` registered.
 * `connectionsByHost` holds the destinations whose connections `stop` walks.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class HttpConnectionPool extends ManagedContainer implements BufferProvider {

    public final LifecycleComponent lifecycle;
    public final BufferConfig config;

    @Override
    public final BufferPool getRequestBuffers() {
        return config.requestBuffers;
    }

    @Override
    public final BufferPool getResponseBuffers() {
        return config.responseBuffers;
    }

    public final int protocolMode;

    public final boolean keepAlive;

    public final boolean pipelining;

    public final int maxRequestsPerRoute;
    public final int maxRequests;

    /**
     * Its values are `Destination` objects; `stop` closes the connections of each one.
     */
    public final ConcurrentHashMap connectionsByHost;

    public final long idleTimeoutMillis;
    public long responseTimeoutMillis;

    public int connectTimeout;

    public final TimeoutQueue responseTimer;
    public final TimeoutQueue idleTimer;

    public ThreadPool client;

    public RequestHandler requestHandler;

    public HttpConnectionPool() {
        super();
        this.lifecycle = new LifecycleComponent();

        protocolMode = 2;
        keepAlive = true;
        pipelining = true;

        maxRequestsPerRoute = Integer.MAX_VALUE;
        maxRequests = Integer.MAX_VALUE;
        connectionsByHost = new ConcurrentHashMap();

        idleTimeoutMillis = 20000L;
        responseTimeoutMillis = 320000L;
        connectTimeout = 75000;

        responseTimer = new TimeoutQueue();
        idleTimer = new TimeoutQueue();
        new ClientVersion(2);
        config = new BufferConfig();

        // Registered as beans so the container's own start and stop reach them.
        addBean(lifecycle);
        addBean(config);
    }

    /**
     * Starts the connection pool.
     */
    @Override
    public final void start() {
        // Mode 0 sets every buffer and header type to 1. Any other mode uses type 2 for buffers,
        // and for headers type 2 with keep-alive or 3 without it. With the defaults (mode 2,
        // keep-alive on) all four become 2.
        if (protocolMode == 0) {
            config.requestBufferType = 1;
            config.requestHeaderType = 1;
            config.responseBufferType = 1;
            config.responseHeaderType = 1;
        } else {
            config.requestBufferType = 2;
            config.requestHeaderType = keepAlive ? 2 : 3;
            config.responseBufferType = 2;
            config.responseHeaderType = keepAlive ? 2 : 3;
        }

        // Both timers are stamped at start, so timeouts count from here. For example, the response
        // timer allows 320000 ms from this moment.
        responseTimer.duration = responseTimeoutMillis;
        responseTimer.timestamp = System.currentTimeMillis();

        idleTimer.duration = idleTimeoutMillis;
        idleTimer.timestamp = System.currentTimeMillis();

        // A thread pool supplied beforehand is kept as it is. Only a missing pool is created here,
        // with at most 16 daemon threads and its minimum lowered to fit.
        if (client == null) {
            final WorkerThreadPool pool = new WorkerThreadPool();
            pool.maxThreads = 16;
            if (pool.minThreads > 16) {
                pool.minThreads = 16;
            }
            pool.daemon = true;

            String status = null;
            if (pool.isStarted()) {
                status = "started";
            }
            else {
                pool.name = "HttpClient";
                client = pool;
                manage(client, true);
            }

            // A pool that reports itself already started is rejected through
            // `ValidationUtils.fail`, and start stops before the handler is set up.
            if (status != null) {
                ValidationUtils.fail(status);
                return;
            }
        }

        final ServletBase handler;
        final RequestHandler connector;
        // Mode 2 uses the channel-based handler and any other mode the stream-based one; one
        // object serves as both servlet and request handler.
        if (protocolMode == 2) {
            final ChannelRequestHandler channelHandler = new ChannelRequestHandler(this);
            handler = channelHandler;
            connector = channelHandler;
        }
        else {
            final StreamRequestHandler streamHandler = new StreamRequestHandler(this);
            handler = streamHandler;
            connector = streamHandler;
        }
        requestHandler = connector;

        // The handler is managed before `super.start()` so that it starts along with the
        // container.
        manage(handler, true);
        super.start();

        client.dispatch(new DispatchTask(14, this));
    }

    /**
     * Stops the connection pool.
     */
    @Override
    public final void stop() {
        for (Object connectionToHost : connectionsByHost.values()) {
            Destination ch = (Destination) connectionToHost;
            // Locks each destination while closing so its connection list is not changed during
            // the loop.
            synchronized (ch) {
                for (Object connection : ch.connections) {
                    ClientConnection conn = (ClientConnection) connection;
                    conn.close();
                }
            }
        }

        responseTimer.cancelAll();
        idleTimer.cancelAll();

        super.stop();

        // Only a `WorkerThreadPool` is released and cleared, so the next `start` builds a fresh
        // one.
        if (client instanceof WorkerThreadPool) {
            unmanage(client);
            client = null;
        }

        unmanage(requestHandler);
    }
}
