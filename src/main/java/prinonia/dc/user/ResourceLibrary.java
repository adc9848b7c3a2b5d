package prinonia.dc.user;

import rpc.term.byref.ByRef;

import prinonia.dc.resource.Property;
import prinonia.dc.resource.Resource;

/**
 * Both methods return server objects by reference, so calls on the results go back to the server.
 */
public interface ResourceLibrary {

	@ByRef
	public Resource getResource(String resourceId);
	
	/**
	 * Get property by name and resource id.
	 */
	@ByRef
	public Property getProperty(String resid, String propid);
}
