/*
 * Stand-in for the Data Connector server: one resource as one side sees it, the resource's own
 * side or a user session's. Both sides share the resource's State.
 */
package server;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import prinonia.dc.resource.AccessDeniedException;
import prinonia.dc.resource.DeltaResourceDefinition;
import prinonia.dc.resource.DeltaResourceDefinition.Entry;
import prinonia.dc.resource.DeltaResourceDefinition.Operation;
import prinonia.dc.resource.Property;
import prinonia.dc.resource.Resource;
import prinonia.dc.resource.ResourceDefinition;

class ServerResource implements Resource {
	
	static final class State {
		final String id;
		volatile boolean connected;
		volatile ResourceDefinition def = new ResourceDefinition();
		// The data of each property, by the name the definition holds it under.
		final Map<String, ServerProperty.Data> data = new ConcurrentHashMap<>();
		
		State(String id) {
			this.id = id;
		}
	}
	
	final State state;
	final boolean own;
	
	ServerResource(State state, boolean own) {
		this.state = state;
		this.own = own;
	}
	
	@Override
	public String getId() {
		return state.id;
	}
	
	@Override
	public String getName() {
		return state.def.name;
	}
	
	@Override
	public boolean isConnected() {
		return state.connected;
	}
	
	@Override
	public void setDefinition(ResourceDefinition def) throws AccessDeniedException {
		checkOwn();
		synchronized (state) {
			replace(def);
		}
	}
	
	@Override
	public void setDefinition(DeltaResourceDefinition delta) throws AccessDeniedException {
		checkOwn();
		synchronized (state) {
			ResourceDefinition def = state.def.clone();
			if (delta.name != null)
				def.name = delta.name.type() == Operation.Type.SETTING ? delta.name.item() : null;
			for (Operation<String> op : delta.tags) {
				if (op.type() == Operation.Type.SETTING)
					def.tags.add(op.item());
				else
					def.tags.remove(op.item());
			}
			apply(def.properties, delta.properties);
			apply(def.description, delta.description);
			apply(def.relationship, delta.relationship);
			replace(def);
		}
	}
	
	private static <V> void apply(Map<String, V> map, List<Operation<Entry<String, V>>> ops) {
		for (Operation<Entry<String, V>> op : ops) {
			if (op.type() == Operation.Type.SETTING)
				map.put(op.item().item, op.item().value);
			else
				map.remove(op.item().item);
		}
	}
	
	/**
	 * A property that the new definition keeps keeps its data; a dropped one loses it.
	 */
	private void replace(ResourceDefinition def) {
		def.lastModified = new Date();
		state.data.keySet().retainAll(def.properties.keySet());
		for (String name : def.properties.keySet())
			state.data.putIfAbsent(name, new ServerProperty.Data());
		state.def = def;
	}
	
	private void checkOwn() throws AccessDeniedException {
		if (!own)
			throw new AccessDeniedException("only the resource itself may set its definition");
	}
	
	@Override
	public ResourceDefinition getDefinition() {
		return state.def.clone();
	}
	
	@Override
	public Date getLastModified() {
		return state.def.lastModified;
	}
	
	@Override
	public Property getProperty(String name) {
		return state.def.properties.containsKey(name) ? new ServerProperty(this, name) : null;
	}
	
	@Override
	public Set<String> getTags() {
		return new HashSet<>(state.def.tags);
	}
}
