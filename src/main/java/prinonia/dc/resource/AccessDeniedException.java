/*
 * Thrown when a caller uses a Resource or Property from the side that may not do so, such as a
 * write from the side that the data goes to.
 */
package prinonia.dc.resource;

public class AccessDeniedException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public AccessDeniedException(String message) {
		super(message);
	}
	
}
