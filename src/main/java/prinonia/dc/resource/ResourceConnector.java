/*
 * Turns a ResourceInfo into a Resource; DC.connect calls this.
 */
package prinonia.dc.resource;

import rpc.term.byref.ByRef;

public interface ResourceConnector {
	public @ByRef Resource connect(ResourceInfo info);
}
