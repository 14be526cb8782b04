package com.cynovio.android.iap.mobill;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;

import crypto.hmac.HmacSha256;

/**
 * 요청 헤더의 시그니처 생성을 돕는 유틸리티 클래스입니다.
 */
class MobillSignatureUtils {

    /**
     * 요청에 사용할 시그니처를 생성합니다.
     *
     * @param request 시그니처를 생성할 요청
     * @return 요청에 사용할 시그니처
     */
    static String signRequest(MobillRequest request, long timestamp) throws NoSuchAlgorithmException, InvalidKeyException {
        // The message is the URL followed directly by the body, with no separator. A null body is
        // appended as the text "null".
        return signMessage(request.getUrl() + request.getBody(), request.getAppKey(), timestamp);
    }

    static String signPreparedRequest(MobillBaseRequest request, long timestamp) throws NoSuchAlgorithmException, InvalidKeyException {
        // Prepared requests sign the URL only.
        return signMessage(request.getUrl().toString(), request.getAppKey(), timestamp);
    }

    /**
     * 문자열을 좌측으로 순환시킵니다.
     *
     * @param input  순환시킬 문자열
     * @param offset 순환할 위치
     * @return 순환된 문자열
     */
    static String rotateLeft(String input, int offset) {
        // For example, "abcde" with offset 7 gives position 2 and the result "cdeab". Empty input
        // throws ArithmeticException from the modulo.
        int position = offset % input.length();
        return input.substring(position) + input.substring(0, position);
    }

    /**
     * 문자열을 우측으로 순환시킵니다.
     *
     * @param input  순환시킬 문자열
     * @param offset 순환할 위치
     * @return 순환된 문자열
     */
    static String rotateRight(String input, int offset) {
        // For example, "abcde" with offset 2 gives position 3 and the result "deabc". An offset
        // that is a multiple of the length returns the input unchanged.
        int position = input.length() - (offset % input.length());
        return input.substring(position) + input.substring(0, position);
    }

    /**
     * 요청의 시그니처 생성에 사용할 키를 생성합니다.
     *
     * @param appKey 앱키
     * @return 요청의 시그니처 생성에 사용할 키
     */
    static String buildSignatureKey(String appKey, long timestamp) {
        Calendar utcCalendar = getUtcCalendar(timestamp);
        // Hour, minute and second are added as numbers before concatenation. At 10:20:30 UTC the
        // key ends with "60".
        String keyText = appKey + timestamp + (utcCalendar.get(Calendar.HOUR_OF_DAY) + utcCalendar.get(Calendar.MINUTE) + utcCalendar.get(Calendar.SECOND));

        int rotation = calculateRotation(timestamp);
        // A negative rotation rotates left, anything else rotates right, both by |days - hours|. A
        // rotation of 0 leaves the key as built.
        if (rotation < 0) {
            return rotateLeft(keyText, Math.abs(rotation));
        } else {
            return rotateRight(keyText, Math.abs(rotation));
        }
    }

    /**
     * 데이터를 키로 Hmac 서명하고 Base64로 인코딩합니다.
     *
     * @param base64EncodedData 서명할 데이터
     * @param key               서명 키
     * @return Base64로 인코딩된 Hmac 서명
     */
    static String hmacBase64(String base64EncodedData, String key) throws InvalidKeyException, NoSuchAlgorithmException {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] signature = HmacSha256.hmacSha256(base64EncodedData.getBytes(), key.getBytes());

        // Base64 encoded Hmac signature
        return Base64.encodeToString(signature, Base64.NO_WRAP);
    }

    /**
     * 요청에 사용할 시그니처를 생성합니다.
     *
     * @param data   시그니처 생성에 사용할 데이터
     * @param appKey 앱키
     * @return 요청에 사용할 시그니처
     */
    static String signMessage(String data, String appKey, long timestamp) throws InvalidKeyException, NoSuchAlgorithmException {
        String signatureKey = buildSignatureKey(appKey, timestamp);

        return hmacBase64(data, signatureKey);
    }

    private static Calendar getUtcCalendar(long timestamp) {
        // The time is read in UTC, so the key does not depend on the device's time zone.
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcCalendar.setTimeInMillis(timestamp);
        return utcCalendar;
    }

    // UTC 시각으로 키 문자열의 순환 방향(부호)과 크기를 계산합니다.
    static int calculateRotation(long timestamp) {
        Calendar utcCalendar = getUtcCalendar(timestamp);

        int days = utcCalendar.get(Calendar.DAY_OF_MONTH);
        int hours = utcCalendar.get(Calendar.HOUR_OF_DAY);
        int minutes = utcCalendar.get(Calendar.MINUTE);
        int seconds = utcCalendar.get(Calendar.SECOND);

        // Example: on day 15 at 10:20:30 UTC, minutes - seconds is negative, so the result is -5.
        // When minutes equal seconds the sign is positive.
        return (minutes - seconds < 0 ? -1 : 1) * Math.abs(days - hours);
    }
}
