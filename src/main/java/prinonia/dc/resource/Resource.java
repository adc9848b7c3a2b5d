/*
 * View of a connected resource: its definition can be replaced whole or patched with a
 * DeltaResourceDefinition, and its properties are looked up by name.
 */
package prinonia.dc.resource;

import java.util.Date;
import java.util.Set;

import rpc.term.byref.ByRef;

public interface Resource {	
	String getId();
	
	public String getName();
	
	public boolean isConnected();
	
	public void setDefinition(ResourceDefinition def)
		throws AccessDeniedException;
	
	public void setDefinition(DeltaResourceDefinition delta)
		throws AccessDeniedException;
	
	public ResourceDefinition getDefinition();
	
	public Date getLastModified();
	
	public @ByRef Property getProperty(String name);
	
	public Set<String> getTags();
	
}
