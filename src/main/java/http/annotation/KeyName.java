package http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * POST fields value 에 들어갈 key 값을 지정한다.
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface KeyName {

    /**
     * The key is required; encoded is false unless set, matching the other name annotations.
     */
    String value();

    boolean encoded() default false;
}
