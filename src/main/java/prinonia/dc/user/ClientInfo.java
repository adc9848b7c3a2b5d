/*
 * Serializable identity of a client that opens a user session: its name.
 */
package prinonia.dc.user;

import java.io.Serializable;

public class ClientInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String name;
	
	public ClientInfo() {
	}
	
	public ClientInfo(String name) {
		this.name = name;
	}
	
}
