/*
 * Remote interface to one data property of a resource. It covers metadata, writes, reads of a time
 * range or of the current value, and reader callbacks. registerReader takes a DataHandler plus
 * options and returns a String, the type that unregisterReader and isReaderRegistered take.
 */
package prinonia.dc.resource;

import java.rmi.Remote;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import rpc.term.byref.ByRef;

public interface Property extends Remote {
	
	PID getId();

	public @ByRef Resource getResource();
	
	public String getName();
	
	public DataType getDataType();
	
	public Direction getDataDirection();
	
	public Map<String, String> getDescription();
	
	public void write(DataItem data) throws AccessDeniedException;
	
	public List<DataItem> readData(Date from, Date to) throws AccessDeniedException;
	
	public DataItem readCurrent() throws AccessDeniedException;
	
	public String registerReader(@ByRef DataHandler reader, Properties rdOption) throws AccessDeniedException;
	
	public void unregisterReader(String reader);
	
	public boolean isReaderRegistered(String reader);
	
}
