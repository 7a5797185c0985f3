// Stand-in for the platform's metadata annotation that marks a simple serialized property.
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SimplePropertyAttribute {
    String name() default "";

    String displayName() default "";

    boolean isPrimaryKey() default false;

    String alias() default "";
}
