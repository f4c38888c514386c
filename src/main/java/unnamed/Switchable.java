/*
 * Runtime-visible marker annotation whose enabled flag defaults to true.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Switchable {
   boolean enabled() default true;
}
