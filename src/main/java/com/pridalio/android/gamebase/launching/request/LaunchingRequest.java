/*
 * Builds the body of a websocket request to the "launching" service, shared by the getLaunching
 * and getLaunchingStatus requests, which differ only in method name and timeout. The constructor
 * hands the routing data to WebSocketRequest. It then fills the body with app, device, locale and
 * store details read from the GamebaseSystemInfo singleton, the caller's user id and notice time,
 * and a stored terms version.
 */
package com.pridalio.android.gamebase.launching.request;

import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.PreferencesUtil;

import gamebase.websocket.WebSocketRequest;
import app.util.StringUtil;

class LaunchingRequest extends WebSocketRequest {

    LaunchingRequest(String methodName, String userId, long lastCheckedNoticeTime, String apiVersion, String appId, String accessToken,
                     int timeoutSec) {
        super("launching", methodName, apiVersion, appId,
                accessToken, timeoutSec);

        // request data
        addBodyParam("appId", GamebaseSystemInfo.getInstance().getAppId());
        addBodyParam("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        // userId is sent only when it is non-null and non-empty, so a request made without one
        // carries no userId key at all.
        if (!TextUtils.isEmpty(userId)) {
            addBodyParam("userId", userId);
        }
        addBodyParam("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        addBodyParam("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        addBodyParam("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());
        addBodyParam("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        addBodyParam("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer());
        addBodyParam("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        addBodyParam("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        addBodyParam("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        addBodyParam("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        addBodyParam("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        addBodyParam("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        addBodyParam("lastCheckedNoticeTime", lastCheckedNoticeTime);

        // The terms version is read from preferences under "terms_version", and the key is left
        // out when nothing is stored or the value is empty.
        String termsVersion = PreferencesUtil.PreferencesHelper.getString("terms_version", null);
        if (!StringUtil.isNullOrEmpty(termsVersion)) {
            addBodyParam("termsVersion", termsVersion);
        }
    }
}
