/*
 * Resolves the ResourceConnector through an rpc socket URI built from the host, port and
 * resource-service system properties, with no name resolution beforehand.
 */
package prinonia.dc.spi.impl;

import java.io.IOException;

import rpc.NotFoundException;
import rpc.Remote;

import prinonia.dc.DC;
import prinonia.dc.resource.ResourceConnector;
import prinonia.dc.spi.ResourceConnectorSpi;

/**
 * Provides access to the remote ResourceConnector, addressed by system properties.
 */
public class ResourceConnectorSpiImpl implements ResourceConnectorSpi {

    @Override
    public ResourceConnector getConnector() throws NotFoundException, IOException {
        String addr = getResourceConnectorURI();
        return Remote.lookup(addr);
    }

    public static String getResourceConnectorURI() {
        String host = System.getProperty(DC.SP_HOST);
        String port = System.getProperty(DC.SP_PORT);
        String service = System.getProperty(DC.SP_RESOURCE_SERVICE);
        return String.format("rpc:socket://%s:%s/%s", host, port, service);
    }
}
