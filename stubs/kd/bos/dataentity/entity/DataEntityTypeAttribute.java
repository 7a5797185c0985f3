// Stand-in for the platform's annotation that names the entity a Java bean class is stored as, and the database table that keeps its rows.
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DataEntityTypeAttribute {
    String name() default "";

    String dbTableName() default "";
}
