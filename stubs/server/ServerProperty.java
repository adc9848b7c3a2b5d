/*
 * Stand-in for the Data Connector server: one property of a resource as one side sees it. Data is
 * written on the side it comes from and read on the side it goes to, as the property's Direction
 * says; every registered reader is called with each item written.
 */
package server;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import prinonia.dc.resource.AccessDeniedException;
import prinonia.dc.resource.DataHandler;
import prinonia.dc.resource.DataItem;
import prinonia.dc.resource.DataType;
import prinonia.dc.resource.Direction;
import prinonia.dc.resource.PID;
import prinonia.dc.resource.Property;
import prinonia.dc.resource.PropertyDefinition;
import prinonia.dc.resource.Resource;

class ServerProperty implements Property {
	
	static final class Data {
		final List<DataItem> items = new ArrayList<>();
		final Map<String, DataHandler> readers = new ConcurrentHashMap<>();
	}
	
	private final ServerResource resource;
	private final String name;
	
	ServerProperty(ServerResource resource, String name) {
		this.resource = resource;
		this.name = name;
	}
	
	private PropertyDefinition def() {
		return resource.state.def.properties.get(name);
	}
	
	private Data data() {
		return resource.state.data.get(name);
	}
	
	/**
	 * Fails unless this side is the one the data comes from (from) or goes to (!from).
	 */
	private void check(boolean from) throws AccessDeniedException {
		boolean source = (getDataDirection() == Direction.RES_2_USER) == resource.own;
		if (source != from)
			throw new AccessDeniedException(String.format("%s: %s data may not be %s on this side",
					getId(), getDataDirection(), from ? "written" : "read"));
	}
	
	@Override
	public PID getId() {
		return new PID(resource.getId(), name);
	}
	
	@Override
	public Resource getResource() {
		return resource;
	}
	
	@Override
	public String getName() {
		return def().name;
	}
	
	@Override
	public DataType getDataType() {
		return def().type;
	}
	
	@Override
	public Direction getDataDirection() {
		return def().direction;
	}
	
	@Override
	public Map<String, String> getDescription() {
		return def().description;
	}
	
	@Override
	public void write(DataItem item) throws AccessDeniedException {
		check(true);
		Data data = data();
		synchronized (data) {
			data.items.add(item);
		}
		for (DataHandler reader : data.readers.values())
			reader.handle(getId(), item);
	}
	
	@Override
	public List<DataItem> readData(Date from, Date to) throws AccessDeniedException {
		check(false);
		List<DataItem> found = new ArrayList<>();
		Data data = data();
		synchronized (data) {
			for (DataItem item : data.items)
				if (!item.timestamp.before(from) && !item.timestamp.after(to))
					found.add(item);
		}
		return found;
	}
	
	@Override
	public DataItem readCurrent() throws AccessDeniedException {
		check(false);
		Data data = data();
		synchronized (data) {
			return data.items.isEmpty() ? null : data.items.get(data.items.size() - 1);
		}
	}
	
	@Override
	public String registerReader(DataHandler reader, Properties rdOption) throws AccessDeniedException {
		check(false);
		String id = UUID.randomUUID().toString();
		data().readers.put(id, reader);
		return id;
	}
	
	@Override
	public void unregisterReader(String reader) {
		data().readers.remove(reader);
	}
	
	@Override
	public boolean isReaderRegistered(String reader) {
		return data().readers.containsKey(reader);
	}
}
