/*
 * Looks up the remote UserService over rpc at a URI built from system properties. getProvider gets
 * the URI from getUserServiceURI, which first resolves the host and port through makeAddress, so
 * an unresolvable host or a bad port fails before any lookup is tried.
 */
package prinonia.dc.spi.impl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rpc.Remote;

import prinonia.dc.DC;
import prinonia.dc.spi.UserServiceProvider;
import prinonia.dc.user.UserService;

/**
 * Provides access to the remote UserService, addressed by system properties.
 */
public class UserServiceProviderImpl implements UserServiceProvider {

    private final static Logger logger = LogManager.getLogger();

    /**
     * Returns the requested socket address.
     */
    protected static SocketAddress makeAddress() throws IOException {
        String host = System.getProperty(DC.SP_HOST);
        String portString = System.getProperty(DC.SP_PORT);
        // A missing or non-numeric port throws NumberFormatException; getByName returns the
        // loopback address when the host property is unset and throws UnknownHostException when
        // resolution fails.
        int port = Integer.parseInt(portString);
        InetAddress hostAddress = InetAddress.getByName(host);

        return new InetSocketAddress(hostAddress, port);
    }

    @Override
    public UserService getProvider() throws IOException {

        String url = getUserServiceURI();
        logger.debug(String.format("DCServiceProvider: %s", url));

        UserService service =  Remote.lookup(url);
        // A null lookup result becomes a NullPointerException here instead of reaching callers.
        Objects.requireNonNull(service, "SessionProvider not provided on server");
        return service;
    }

    public static String getUserServiceURI() throws IOException {
        InetSocketAddress addr = (InetSocketAddress) UserServiceProviderImpl.makeAddress();
        String hostPort = addr.getHostString() + ":" + addr.getPort();
        String service = System.getProperty(DC.SP_USER_SERVICE);

        return String.format("rpc:socket://%s/%s", hostPort, service);
    }
}
