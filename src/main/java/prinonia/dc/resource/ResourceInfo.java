/*
 * Serializable identity of a connecting resource: its id, a UUID string as PID.parse expects.
 */
package prinonia.dc.resource;

import java.io.Serializable;

public class ResourceInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String id;
	
	public ResourceInfo() {
	}
	
	public ResourceInfo(String id) {
		this.id = id;
	}
	
}
