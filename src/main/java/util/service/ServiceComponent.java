/*
 * Runtime-visible name that ServiceManager matches, when non-empty, in place of the simple class
 * name.
 */
package util.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ServiceComponent {
	String name() default "";
}
