package com.cynovio.android.unity.core;

import org.json.JSONObject;

/**
 * 유니티 모듈 내부에서 사용할 유효성 검사 유틸리티 클래스입니다.
 */
public class ValidatePayload {
    private ValidatePayload() {

    }

    /**
     * 유니티에서 전달받은 파라미터가 필요한 키에 모두 속해 있는지 확인합니다.
     * @param payload 유니티에서 전달받은 파라미터
     * @param keys 필요한 키 리스트
     * @return 모든 키를 속하고 있으면 {@code true}, 그렇지 않으면 {@code false}를 반환합니다.
     */
    public static boolean hasParameters(JSONObject payload, String... keys) {
        // Only checks that each key is present, so a key mapped to JSON null still passes. With no
        // keys given, it returns true.
        for (String key : keys) {
            if (!payload.has(key)) {
                return false;
            }
        }
        return true;
    }
}
