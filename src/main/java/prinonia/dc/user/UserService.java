package prinonia.dc.user;

import java.io.IOException;

import rpc.term.byref.ByRef;

/**
 * The returned library is a server-side reference bound to the opened session.
 */
public interface UserService {

	/**
	 * Open new session on the Data Connector server.
	 */
	@ByRef
	public ResourceLibrary openSession(ClientInfo info) throws IOException;
}
