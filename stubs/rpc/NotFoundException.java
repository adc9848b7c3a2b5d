/*
 * Stand-in for the remote-call library's exception: nothing is offered under the looked-up name.
 */
package rpc;

import java.io.IOException;

public class NotFoundException extends IOException {
	
	private static final long serialVersionUID = 1L;
	
	public NotFoundException(String message) {
		super(message);
	}
	
}
