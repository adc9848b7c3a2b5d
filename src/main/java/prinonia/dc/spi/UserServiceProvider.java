/*
 * Supplies a UserService, with IOException signalling a failure to obtain it.
 */
package prinonia.dc.spi;

import java.io.IOException;

import prinonia.dc.user.UserService;

public interface UserServiceProvider {
	
	/**
	 * Returns the service provider.
	 */
	public UserService getProvider() throws IOException;
}
