/*
 * Launching request for the "getLaunching" method; it reuses the shared body built by
 * LaunchingRequest and passes a 10-second timeout.
 */
package com.pridalio.android.gamebase.launching.request;

public class GetLaunchingRequest extends LaunchingRequest {

    public static final String METHOD_NAME = "getLaunching";

    public GetLaunchingRequest(String userId, long lastCheckedNoticeTime, String apiVersion, String appId, String accessToken) {
        super(METHOD_NAME, userId, lastCheckedNoticeTime, apiVersion, appId, accessToken, 10);
    }
}
