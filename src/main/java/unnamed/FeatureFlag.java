/*
 * Runtime-retained annotation carrying one flag that defaults to enabled.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FeatureFlag {
    boolean enabled() default true;
}
