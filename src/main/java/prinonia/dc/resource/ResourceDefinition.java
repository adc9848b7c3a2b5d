/*
 * Serializable full description of a resource: its name, last-modified time, tags, property
 * definitions by name, relationships and description entries.
 */
package prinonia.dc.resource;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ResourceDefinition implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	public String name;
	public Date lastModified;
	public Set<String> tags = new HashSet<>();
	public Map<String, PropertyDefinition> properties = new HashMap<>();
	public Map<String, String> relationship = new HashMap<>();
	public Map<String, String> description = new HashMap<>();
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append('{');
		sb.append("name=");
		sb.append(name);
		sb.append(", tags=");
		// Null tags are printed as an empty set.
		sb.append(tags == null ? Collections.emptySet() : tags);
		sb.append(", desc=");
		sb.append(description);
		sb.append(", relation=");
		sb.append(relationship);
		sb.append(", def=");
		sb.append(properties);
		sb.append('}');
		return sb.toString();
	}
	
	@Override
	public ResourceDefinition clone() {
		try {
			ResourceDefinition c = (ResourceDefinition) super.clone();
			// Each collection is copied into a new one, so adding or removing entries in the clone
			// leaves the original alone. The PropertyDefinition values and the lastModified Date
			// are still shared, because they are not cloned.
			c.properties = new HashMap<>(properties);
			c.relationship = new HashMap<>(relationship);
			c.tags = new HashSet<>(tags);
			c.description = new HashMap<>(description);
			
			return c;
		} catch (CloneNotSupportedException | SecurityException e) {}
		return null;
	}
	
}
