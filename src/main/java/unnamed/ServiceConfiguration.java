package unnamed;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.jetty.JettyTransportConfiguration;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.spi.StreamClient;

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
     * The default configuration hands the transport no client settings (null), so the client is
     * built here with jUPnP's default timeouts.
     */
    @Override
    public StreamClient createStreamClient() {
        return JettyTransportConfiguration.INSTANCE.createStreamClient(getSyncProtocolExecutorService(),
                new StreamClientConfigurationImpl(getSyncProtocolExecutorService()));
    }
}
