package app.validation;

import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

/**
 * SDK 내부에 사용되는 파라미터 검증 유틸리티 입니다.
 */
public class ParamValidator {


    /**
     * 파라미터가 {@code null}인지 여부를 검증합니다.
     *
     * @param object Object
     * @param name   Object name
     */
    public static GamebaseException verifyNotNull(Object object, String name) {
        // These verifiers return the error instead of throwing. Null means valid, so callers must
        // check the result.
        if (object == null) {
            return nullArgumentError(name);
        }
        return null;
    }

    public static GamebaseException nullArgumentError(String name) {
        // Both factories use the same domain and code 3, so only the message tells null from
        // empty.
        return GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.base.ParameterVerifier",
            3,
            "Argument '" + name + "' cannot be null");
    }

    /**
     * 파라미터가 {@code null} 또는 비어있는지 여부를 검증합니다.
     *
     * @param string String object
     * @param name   String object name
     */
    public static GamebaseException verifyNotEmpty(String string, String name) {
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(string)) {
            return emptyArgumentError(name);
        }
        return null;
    }

    /**
     * 객체가 비어있는지 여부를 검증합니다.
     *
     * @param object Map object
     * @param name   Map object name
     */
    public static GamebaseException verifyMapNotEmpty(Map<?, ?> object, String name) {
        // A null map throws NullPointerException here.
        if (object.isEmpty()) {
            return emptyArgumentError(name);
        }
        return null;
    }

    public static GamebaseException emptyArgumentError(String name) {
        return GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.base.ParameterVerifier",
            3,
            "Argument '" + name + "' cannot be null or empty");
    }

    /**
     * Verifies that the dotted path (e.g. "launching.app.idP.appleid.serviceId") leads through
     * nested maps to a non-empty string.
     *
     * @param map  the outermost map
     * @param path dotted keys, outermost first
     */
    public static GamebaseException getString(Map<String, Object> map, String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value instanceof String ? verifyNotEmpty((String) value, path) : emptyArgumentError(path);
    }
}
