/*
 * Identifies one property by the id of its resource plus an id local to that resource. Instances
 * are immutable, and equality and hashing use both parts and tolerate nulls, so a PID works as a
 * map key. toString writes "{rid:innerId}", a form parse can read back.
 */
package prinonia.dc.resource;

import java.io.Serializable;
import java.util.Objects;
import java.util.Scanner;

/**
 * [Property ID]
 */
public class PID implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private final String rid;
	private final String innerId;
	
	private static final String bar = "-";
	private static final String hexDigit = "[0-9a-fA-F]";
	
	/**
	 * Canonical UUID text: groups of 8, 4, 4, 4 and 12 hex digits in either case, joined by
	 * hyphens.
	 */
	private static final String uuidPattern = hexDigit + "{8}" + bar + hexDigit + "{4}" + bar + hexDigit
												+ "{4}" + bar + hexDigit + "{4}" + bar + hexDigit + "{12}";
	
	public PID(String rid, String innerId) {
		this.rid = rid;
		this.innerId = innerId;
	}
	
	public PID(PID another) {
		this(another.rid, another.innerId);
	}
	
	public String getResourceId() {
		return rid;
	}
	
	public String getLocalId() {
		return innerId;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof PID) {
			PID other = (PID) o;
			if (Objects.equals(this.rid, other.rid) && Objects.equals(this.innerId, other.innerId))
				return true;
			return false;
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(rid, innerId);
	}

	@Override
	public String toString() {
		return new StringBuilder("{").append(rid).append(":").append(innerId).append("}").toString();
	}
	
	// expects a resource UUID followed by the local id
	public static PID parse(String value) {
		Scanner scanner = new Scanner(value);
		String uuid = scanner.findInLine(uuidPattern);
		// findInLine searches ahead within the line, so for "{<uuid>:temp.1}" the colon is passed
		// over and local becomes "temp.1"; a part with no match comes back null.
		String local = scanner.findInLine("[\\w\\.]+");
		
		return new PID(uuid, local);
	}
	
	
}
