/*
 * Reader callback for Property.registerReader; it is given a PID and data items.
 */
package prinonia.dc.resource;

public interface DataHandler {
	
	void handle(PID pid, DataItem... data);
	
}
