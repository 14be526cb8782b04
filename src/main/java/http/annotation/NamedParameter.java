package http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * URL query params 및 path params 에 들어갈 이름을 지정한다.
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface NamedParameter {

    /**
     * The name is required with no default; encoded is false unless set explicitly.
     */
    String value();

    boolean encoded() default false;
}
