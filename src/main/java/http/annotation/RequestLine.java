/*
 * Declares a run-time method annotation describing a request line through three elements.
 */
package http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * HTTP method 의 request 정보를 구축한다.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestLine {

    /**
     * Has no default, so every use must name it.
     */
    String method();

    String path() default "";

    /**
     * False unless a use sets it.
     */
    boolean hasBody() default false;
}
