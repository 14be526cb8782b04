/*
 * Declares a run-time parameter annotation whose only element, encoded, is false unless a use sets
 * it to true.
 */
package http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * key 로 사용될 매개변수를 지정하는 어노테이션.
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface KeyFlag {

    boolean encoded() default false;
}
