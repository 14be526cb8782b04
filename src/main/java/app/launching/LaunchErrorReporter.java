package app.launching;

import android.content.Context;

import app.core.ServiceZone;

import j9.AnalyticsLogger;

import logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 사용자의 Launching 설정 중 발생한 오류를 측정 시스템에 전송합니다.
 */
public class LaunchErrorReporter {
    /**
     * 오류 로그를 측정 시스템에 전송합니다.
     *
     * @param context Android Context
     * @param projectId 등록된 프로젝트 ID
     * @param serviceZone 서비스 존
     * @param errorCode 오류 코드
     * @param errorMessage 오류 메시지
     * @param additionalData 추가 데이터
     */
    public static void report(Context context, String projectId, ServiceZone serviceZone, int errorCode, String errorMessage, Map<String, Object> additionalData) {
        sendLog(context, projectId, serviceZone, LogLevel.ERROR, errorCode, errorMessage, additionalData);
    }

    private static void sendLog(Context context, String projectId, ServiceZone serviceZone, LogLevel level, int errorCode, String errorMessage, Map<String, Object> additionalData) {
        // A map passed in by the caller is modified in place. The standard keys overwrite any
        // entries of the same name.
        Map<String, Object> data = additionalData == null
                ? new HashMap<String, Object>()
                : additionalData;

        data.put("tcProjectID", projectId);
        data.put("serviceZone", serviceZone);
        data.put("errorCode", errorCode);
        data.put("errorMessage", errorMessage);

        AnalyticsLogger logger = AnalyticsLogger.create(context);
        // Every error shares one logger tag. Only the summary text changes with the code.
        logger.log("cynovio-core", level, getErrorMessage(errorCode), data);
    }

    private static String getErrorMessage(int errorCode) {
        // 9001 is the only code with its own message. All other codes are reported as unknown.
        switch (errorCode) {
            case 9001:
                return "[Android] Launching Fail - Unregistered or invalid project ID.";
            default:
                return "[Android] Launching Fail - Unknown Error.";
        }
    }
}
