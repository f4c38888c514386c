package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention keeps the annotation readable by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldMappings {

    /**
     * Defaults to no mappings.
     */
    public abstract FieldMapping[] value() default {};

    public abstract boolean preferFields() default true;
}
