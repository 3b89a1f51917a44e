/*
 * Annotation kept at runtime on fields and readable through reflection, carrying an alias string
 * that defaults to empty.
 */
package net.jalvovia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * field alias.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldAlias {
    String value() default "";
}
