/*
 * Annotation that ties a class value to one alias name or several.
 */
package unnamed;

public @interface NameAlias {
   Class value();

   String name() default "";

   String[] names() default {};
}
