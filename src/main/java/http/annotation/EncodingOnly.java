package http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * URL query params 및 path params 에 들어갈 값의 인코딩 방식을 지정한다.
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface EncodingOnly {

    /**
     * Defaults to "binary"; this annotation carries only the encoding, with no name or value.
     */
    String encoding() default "binary";
}
