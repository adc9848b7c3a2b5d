/*
 * Serializable pair of a timestamp and raw bytes; the no-argument constructor leaves both fields
 * null.
 */
package prinonia.dc.resource;

import java.io.Serializable;
import java.util.Date;

public class DataItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public Date timestamp;
	public byte[] data;
	
	public DataItem() {
	}
	
	public DataItem(Date time, byte[] data) {
		timestamp = time;
		this.data = data;
	}
	
}
