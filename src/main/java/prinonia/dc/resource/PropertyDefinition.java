/*
 * Serializable description of one property: its name, data direction, data type, a string
 * description map and a dynamic flag.
 */
package prinonia.dc.resource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

@SuppressWarnings("rawtypes")
public class PropertyDefinition implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	public String name;
	public Direction direction;
	public DataType type;
	public HashMap<String, String> description = new HashMap<>();
	public boolean dynamic;
	
	@Override
	public int hashCode() {
		// The direction is hashed by its enum name, which agrees with equals because equal
		// constants share a name. dynamic is left out of both hashCode and equals, so definitions
		// that differ only in that flag are equal.
		return Objects.hash(name, direction == null ? null : direction.name(), type, description);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof PropertyDefinition) {
			PropertyDefinition def = (PropertyDefinition) o;
			
			if (Objects.equals(name, def.name)
				&& Objects.equals(direction, def.direction)
				&& Objects.equals(type, def.type)
				&& Objects.equals(description, def.description))
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append('{');
		sb.append("name=");
		sb.append(name);
		sb.append(", dir=");
		sb.append(direction);
		sb.append(", type=");
		sb.append(type);
		sb.append(", desc=");
		sb.append(description);
		sb.append('}');
		return sb.toString();
	}
	
	@Override
	public PropertyDefinition clone() {
		PropertyDefinition c = null;
		try {
			c = (PropertyDefinition) super.clone();
			// The copy gets its own type through clone, unless it is null, and its own description
			// map, so editing the copy's entries leaves the original unchanged; the strings inside
			// are shared.
			c.type = type == null ? null : type.clone();
			c.description = (HashMap) description.clone();
		} catch (CloneNotSupportedException e) {}
		
		return c;
	}
}
