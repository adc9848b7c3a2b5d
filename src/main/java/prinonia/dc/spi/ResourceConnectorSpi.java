package prinonia.dc.spi;

import java.io.IOException;

import rpc.NotFoundException;

import prinonia.dc.resource.ResourceConnector;

/**
 * Service provider, that provides access to ResourceConnector.
 */
public interface ResourceConnectorSpi {
    /**
     * The lookup address and the meaning of a failed lookup are left to the implementation.
     */
    public ResourceConnector getConnector() throws NotFoundException, IOException;
}
