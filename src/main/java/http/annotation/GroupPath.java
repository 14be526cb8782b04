/*
 * Declares a run-time method annotation with one string value defaulting to empty, available to
 * reflection on the annotated method.
 */
package http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * API service 의 path 를 지정한다.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface GroupPath {

    String value() default "";
}
