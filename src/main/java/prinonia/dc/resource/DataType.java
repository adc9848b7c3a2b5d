/*
 * Serializable description of the data a property carries: a type name, the organisation that
 * defines it, its protocol and version. Equality and hashing use all four fields.
 */
package prinonia.dc.resource;

import java.io.Serializable;
import java.util.Objects;

public class DataType implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	
	public String name;
	public String org;
	public String protocol;
	public String version;
	
	@Override
	public int hashCode() {
		return Objects.hash(name, org, protocol, version);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof DataType) {
			DataType t = (DataType) o;
			return Objects.equals(name, t.name)
				&& Objects.equals(org, t.org)
				&& Objects.equals(protocol, t.protocol)
				&& Objects.equals(version, t.version);
		}
		return false;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append('{');
		sb.append("name=");
		sb.append(name);
		sb.append(", org=");
		sb.append(org);
		sb.append(", protocol=");
		sb.append(protocol);
		sb.append(", version=");
		sb.append(version);
		sb.append('}');
		return sb.toString();
	}
	
	@Override
	public DataType clone() {
		try {
			return (DataType) super.clone();
		} catch (CloneNotSupportedException e) {}
		return null;
	}
}
