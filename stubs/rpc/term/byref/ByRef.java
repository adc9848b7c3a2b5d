/*
 * Stand-in for the remote-call library's by-reference marker (the library itself is not to be
 * had). A result or parameter so marked stays where it is made; the other side gets a proxy whose
 * calls go back to it.
 */
package rpc.term.byref;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface ByRef {
}
