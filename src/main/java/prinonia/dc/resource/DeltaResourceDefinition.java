/*
 * Describes changes to a resource definition as SETTING or REMOVING operations on its name, tags,
 * properties, description and relationships. Resource.setDefinition accepts this form alongside a
 * full ResourceDefinition.
 */
package prinonia.dc.resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeltaResourceDefinition implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static class Operation <X> implements Serializable {
		private static final long serialVersionUID = 1L;
		private Type t;
		private X x;
		
		public enum Type {
			SETTING, REMOVING;
		}
		
		public X item() {
			return x;
		}
		
		public Type type() {
			return t;
		}
		
		/**
		 * set and rmv are the only shown code that fills an Operation; the implicit constructor
		 * leaves type and item null.
		 */
		public static <X> Operation<X> set(X x) {
			Operation<X> op = new Operation<>();
			op.x = x;
			op.t = Type.SETTING;
			return op;
		}
		
		public static <X> Operation<X> rmv(X x) {
			Operation<X> op = new Operation<>();
			op.x = x;
			op.t = Type.REMOVING;
			return op;
		}
	}
	
	/**
	 * Key-value pair carried by operations on the map-like parts.
	 */
	public static class Entry <X, Y> implements Serializable {
		private static final long serialVersionUID = 1L;
		public X item;
		public Y value;
	}
	
	public Operation<String> name;
	public List<Operation<String>> tags = new ArrayList<>();
	public List<Operation<Entry<String, PropertyDefinition>>>
																properties = new ArrayList<>();
	public List<Operation<Entry<String, String>>> description = new ArrayList<>();
	public List<Operation<Entry<String, String>>> relationship = new ArrayList<>();
}
