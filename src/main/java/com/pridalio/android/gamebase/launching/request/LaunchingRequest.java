package com.pridalio.android.gamebase.launching.request;

import android.text.TextUtils;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.PreferencesUtil;

import server.ServerRequest;
import app.util.StringUtil;

/**
 * Shared request body for the launching calls; every parameter except userId and termsVersion is
 * always sent.
 */
class LaunchingRequest extends ServerRequest {

    LaunchingRequest(String methodName, String userId, long lastCheckedNoticeTime, String storeCode, String lastVersionId, String lastAppKey,
                     int timeoutSec) {
        super("launching", methodName, storeCode, lastVersionId,
                lastAppKey, timeoutSec);

        // request data
        putParameter("appId", GamebaseSystemInfo.getInstance().getAppId());
        putParameter("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        // userId is left out entirely when null or empty rather than sent blank.
        if (!TextUtils.isEmpty(userId)) {
            putParameter("userId", userId);
        }
        putParameter("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        putParameter("sdkVersion", GamebaseSystemInfo.getInstance().getSDKVersion());
        putParameter("uuid", GamebaseSystemInfo.getInstance().getGuestUUID());
        putParameter("deviceKey", GamebaseSystemInfo.getInstance().getDeviceKey());
        putParameter("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer());
        putParameter("osVersion", GamebaseSystemInfo.getInstance().getOsVersion());
        putParameter("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        putParameter("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        putParameter("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
        putParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        putParameter("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        putParameter("lastCheckedNoticeTime", lastCheckedNoticeTime);

        // termsVersion comes from stored preferences and is sent only when a non-empty value was
        // saved earlier.
        String termsVersion = PreferencesUtil.Storage.getString("terms_version", null);
        if (!StringUtil.isNullOrEmpty(termsVersion)) {
            putParameter("termsVersion", termsVersion);
        }
    }
}
