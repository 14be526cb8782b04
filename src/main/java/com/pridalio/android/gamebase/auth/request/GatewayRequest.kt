/*
 * Provides the base type for auth requests sent to the "gateway" target over the websocket, plus
 * helpers that build nested maps for query parameters. The constructor forwards the action, API
 * version, appId and accessToken to WebSocketRequest with a fixed value of 10. Each call to
 * providerInfo, memberInfo or buildTokenInfo returns a new HashMap. Subclasses call these helpers
 * in their init blocks and attach the results with addQueryParam.
 */
package com.pridalio.android.gamebase.auth.request

import app.gamebase.auth.AuthProviderConfiguration
import app.gamebase.auth.AuthProviderCredential
import com.pridalio.android.gamebase.GamebaseSystemInfo
import app.util.StringUtil
import app.validation.ArgumentChecks
import gamebase.websocket.WebSocketRequest

open class GatewayRequest(
    action: String,
    accessToken: String?,
    serverApiVersion: String,
    appId: String
) : WebSocketRequest("gateway", action, serverApiVersion, appId, accessToken, 10) {
    companion object {
        /**
         * Only providerName and clientId are required; every other credential field is optional.
         * Some fields are renamed for the server: providerName becomes "idPCode" and
         * memberOneTimeSession becomes "session". For example, name "google", clientId "abc", an
         * empty secret and accessToken "t" give {idPCode=google, clientId=abc, accessToken=t},
         * with the empty secret dropped.
         */
        @JvmStatic fun providerInfo(
            providerConfiguration: AuthProviderConfiguration,
            providerCredential: AuthProviderCredential
        ): Map<String, Any?> {
            val providerName = providerConfiguration.providerName
            val cid = providerConfiguration.clientId
            val secret = providerConfiguration.clientSecret
            val accessToken = providerCredential.accessToken
            val accessTokenSecret = providerCredential.accessTokenSecret
            val authorizationCode = providerCredential.authorizationCode
            val codeVerifier = providerCredential.codeVerifier
            val subCode = providerCredential.subCode
            val memberOneTimeSession = providerCredential.memberOneTimeSession
            val extraParams = providerCredential.extraParams

            ArgumentChecks.assertNotNullOrEmpty(providerName, "providerName")
            ArgumentChecks.assertNotNullOrEmpty(cid, "clientId")

            // Because this is a HashMap, the order of its keys is not defined.
            val providerInfo = HashMap<String, Any?>()

            providerInfo["idPCode"] = providerName
            providerInfo["clientId"] = cid
            // Optional values are only sent when they are not null or empty.
            if (!StringUtil.isNullOrEmpty(secret)) {
                providerInfo["clientSecret"] = secret
            }
            if (!StringUtil.isNullOrEmpty(accessToken)) {
                providerInfo["accessToken"] = accessToken
            }
            if (!StringUtil.isNullOrEmpty(accessTokenSecret)) {
                providerInfo["accessTokenSecret"] = accessTokenSecret
            }
            if (!StringUtil.isNullOrEmpty(authorizationCode)) {
                providerInfo["authorizationCode"] = authorizationCode
            }
            if (!StringUtil.isNullOrEmpty(subCode)) {
                providerInfo["subCode"] = subCode
            }
            if (!StringUtil.isNullOrEmpty(memberOneTimeSession)) {
                providerInfo["session"] = memberOneTimeSession
            }
            if (!StringUtil.isNullOrEmpty(codeVerifier)) {
                providerInfo["codeVerifier"] = codeVerifier
            }
            // extraParams is checked only for null, so an empty map is still sent, unlike empty
            // strings, which are skipped.
            if (extraParams != null) {
                providerInfo["extraParams"] = extraParams
            }

            return providerInfo
        }

        /**
         * Reads the GamebaseSystemInfo singleton while the request is being built, so the values
         * reflect device state at construction time. All fourteen keys are put even when a value
         * is null or empty, unlike providerInfo, which filters its optional values.
         */
        @JvmStatic fun memberInfo(): Map<String, Any?> = HashMap<String, Any?>().apply {
            put("clientVersion", GamebaseSystemInfo.getInstance().appVersion)
            put("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)
            put("deviceKey", GamebaseSystemInfo.getInstance().deviceKey)
            put("deviceModel", GamebaseSystemInfo.getInstance().deviceModel)
            put("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
            put("osVersion", GamebaseSystemInfo.getInstance().osVersion)
            put("deviceLanguage", GamebaseSystemInfo.getInstance().deviceLanguageCode)
            put("displayLanguage", GamebaseSystemInfo.getInstance().displayLanguageCode)
            put("network", GamebaseSystemInfo.getInstance().networkName)
            put("sdkVersion", GamebaseSystemInfo.getInstance().sdkVersion)
            put("storeCode", GamebaseSystemInfo.getInstance().storeCode)
            put("telecom", GamebaseSystemInfo.getInstance().networkOperatorName)
            put("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
            put("uuid", GamebaseSystemInfo.getInstance().guestUUID)
        }

        fun buildTokenInfo(
            providerName: String,
            accessToken: String,
            subCode: String?,
            extraParams: Map<String, Any>?
        ): Map<String, Any?> {
            ArgumentChecks.assertNotNullOrEmpty(providerName, "providerName")
            ArgumentChecks.assertNotNullOrEmpty(accessToken, "accessToken")

            val tokenInfo = HashMap<String, Any?>()

            tokenInfo["idPCode"] = providerName
            tokenInfo["accessToken"] = accessToken
            if (!StringUtil.isNullOrEmpty(subCode)) {
                tokenInfo["subCode"] = subCode
            }
            if (extraParams != null) {
                tokenInfo["extraParams"] = extraParams
            }

            return tokenInfo
        }
    }

}
