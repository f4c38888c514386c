package unnamed;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.jetty.JettyTransportConfiguration;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

/**
 * jUPnP's default configuration for the UPnP service on Android, where the public constructors of
 * DefaultUpnpServiceConfiguration refuse to run. The stream server listens on a free port.
 */
public final class ServiceConfiguration extends DefaultUpnpServiceConfiguration {
    public ServiceConfiguration() {
        super(NetworkAddressFactoryImpl.DEFAULT_TCP_HTTP_LISTEN_PORT,
                NetworkAddressFactoryImpl.DEFAULT_MULTICAST_RESPONSE_LISTEN_PORT, false);
    }

    /**
     * The system property upnp.address keeps UPnP on that one address of this machine (the tests: 127.0.0.1,
     * which jUPnP's own choice of interfaces skips).
     */
    @Override
    protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
        if (System.getProperty("upnp.address") == null) {
            return super.createNetworkAddressFactory(streamListenPort, multicastResponsePort);
        }
        return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
            @Override
            protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
                return Collections.list(iface.getInetAddresses()).contains(InetAddress.getByName(System.getProperty("upnp.address")));
            }

            @Override
            protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                return address.getHostAddress().equals(System.getProperty("upnp.address"));
            }
        };
    }

    /**
     * The default configuration hands the transport no client settings (null), so the client is
     * built here with jUPnP's default timeouts.
     */
    @Override
    public StreamClient createStreamClient() {
        return JettyTransportConfiguration.INSTANCE.createStreamClient(getSyncProtocolExecutorService(),
                new StreamClientConfigurationImpl(getSyncProtocolExecutorService()));
    }

    /**
     * jUPnP's Jetty container opens no connector, so the stream server (GENA event callbacks, the
     * local MediaServer's descriptions) listened nowhere and announced port 0. This one listens.
     */
    @Override
    public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
        return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new JettyContainer(),
                networkAddressFactory.getStreamListenPort()));
    }

    static final class JettyContainer implements ServletContainerAdapter {
        final Server server = new Server();

        @Override
        public void setExecutorService(ExecutorService executorService) {
        }

        @Override
        public synchronized int addConnector(String host, int port) throws IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        @Override
        public synchronized void registerServlet(String contextPath, Servlet servlet) {
            ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            handler.setContextPath(contextPath == null || contextPath.isEmpty() ? "/" : contextPath);
            ServletHolder holder = new ServletHolder(servlet);
            holder.setAsyncSupported(true);
            handler.addServlet(holder, "/*");
            server.setHandler(handler);
        }

        @Override
        public synchronized void startIfNotRunning() {
            try {
                if (!server.isStarted() && !server.isStarting()) server.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public synchronized void stopIfRunning() {
            try {
                if (!server.isStopped() && !server.isStopping()) server.stop();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
