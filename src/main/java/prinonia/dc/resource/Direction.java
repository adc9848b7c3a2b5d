/*
 * Data flow direction of a Property: from resource to user, or from user to resource.
 */
package prinonia.dc.resource;

public enum Direction {
	RES_2_USER, USER_2_RES;
}
