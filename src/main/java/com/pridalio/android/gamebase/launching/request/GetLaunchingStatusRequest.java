/*
 * Launching request for the "getLaunchingStatus" method; it shares the LaunchingRequest body and
 * passes 0 as the timeout in seconds.
 */
package com.pridalio.android.gamebase.launching.request;

public class GetLaunchingStatusRequest extends LaunchingRequest {

    public static final String METHOD_NAME = "getLaunchingStatus";

    public GetLaunchingStatusRequest(String userId, long lastCheckedNoticeTime, String apiVersion, String appId, String accessToken) {
        super(METHOD_NAME, userId, lastCheckedNoticeTime, apiVersion, appId, accessToken, 0);
    }
}
