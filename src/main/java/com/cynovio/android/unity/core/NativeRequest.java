package com.cynovio.android.unity.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 유니티 엔진에서 전달하는 요청을 담고 있는 클래스입니다.
 */
class NativeRequest {
    private JSONObject json;
    private MessageHeader header;

    /**
     * The whole message is parsed here, so malformed JSON fails in the constructor with
     * JSONException instead of on a later read.
     */
    NativeRequest(String message) throws JSONException {
        json = new JSONObject(message);
    }

    /**
     * The header is built on first use and then reused by later calls.
     */
    private MessageHeader getHeader() {
        if (header == null)
            header = new MessageHeader(json.optJSONObject("header"));
        return header;
    }

    /**
     * 유니티 엔진에 전달 받은 콜백 정보를 반환 합니다.
     * @return {@link UnityCallbackInfo} 유니티 엔진에 전달 받은 콜백 정보를 반환 합니다.
     */
    UnityCallbackInfo getCallbackInfo() {
        return UnityCallbackInfo.of(getHeader().getCallback());
    }

    /**
     * 유니티 엔진에서 전달 받은 파라미터 정보를 반환 합니다.
     * @return 유니티 엔진에 전달 받은 파라미터 정보를 반환 합니다.
     */
    JSONObject getPayload() {
        // Returns null when "payload" is missing or is not an object, which is why the actions
        // check for null first.
        return json.optJSONObject("payload");
    }

    /**
     * 유니티 엔진에서 전달 받은 Transaction ID 값을 반환 합니다.
     * @return Transaction ID 정보
     */
    String getTransactionId() {
        return getHeader().getTransactionId();
    }


    /**
     * 유니티 엔진에서 전달 받은 uri 값을 반환 합니다.
     * @return 유니티 엔진에서 전달 받은 uri
     */
    public String getUri() {
        // Returns an empty string when "uri" is missing.
        return json.optString("uri");
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /**
     * 유니티 엔진에서 전달하는 요청 메시지의 헤더 정보를 담고 있는 클래스입니다.
     */
    private static class MessageHeader {
        private JSONObject json;

        private MessageHeader(JSONObject json) {
            this.json = json;
        }

        /**
         * 유니티 콜백 정보를 반환 합니다.
         * <p>
         * 요청 메시지의 헤더 정보의 "callback" 속성 정보를 담고 있는 JSONObject 입니다.
         * </p>
         * @return 유니티 콜백 정보
         */
        private JSONObject getCallback() {
            return json.optJSONObject("callback");
        }

        /**
         * 요청 메시지의 헤더 정보의 "transactionId" 속성 값을 반환 합니다.
         * @return 트랜잭션 ID
         */
        private String getTransactionId() {
            // Returns an empty string when "transactionId" is missing.
            return json.optString("transactionId");
        }
    }
}
