/*
 * Parses a launching answer into LaunchingInfo with ValueObject.fromJson and checks the getters
 * the modules read, many of which reach into nested blocks. The first test fills every block. The
 * second gives only status and checks that each missing block reads as null, an empty map or
 * false.
 */
package com.pridalio.android.gamebase.launching.data

import com.pridalio.android.gamebase.base.ValueObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchingInfoTest {

    /**
     * The getters flatten paths: app.install gives marketUrl and forceUpdateDetailUrl, and
     * app.language gives the two language codes. customerService gives csType and csUrl, and
     * termsService.showTermsView gives showTermsFlag.
     */
    private val json = """
        {"launching": {
          "status": {"code": 303, "message": "Under maintenance"},
          "app": {"typeCode": "SANDBOX",
                  "install": {"url": "market://details?id=x", "detailUrl": "http://127.0.0.1/update"},
                  "idP": {"gbid": {"clientId": "c-1"}},
                  "language": {"defaultLanguage": "ko", "deviceLanguage": "ja"},
                  "customerService": {"type": "GAMEBASE", "url": "http://127.0.0.1/cs"},
                  "communityUrl": "http://127.0.0.1/community",
                  "termsService": {"termsUrl": "http://127.0.0.1/terms", "showTermsView": true}},
          "maintenance": {"message": "back soon", "beginDate": "2026-12-14T10:00:00Z", "localBeginDate": 1000,
                          "localEndDate": 2000, "pageTypeCode": "DEFAULT", "hideDate": true},
          "tcProduct": {"iap": {"appKey": "iap-key"}, "push": {"appKey": "push-key"}},
          "tcIap": [{"storeCode": "GG", "storeAppId": "gg-app"}, {"storeCode": "ONESTORE", "storeAppId": "one-app"}],
          "tcgbClient": {"forceRemoteSettings": {"log": {"policy": "ON", "reason": "support"}},
                         "stability": {"appKey": "log-key", "appKeyVersion": 2, "logLevel": "WARN", "useFlag": true},
                         "innerCommonIndicator": {"optionalPolicies": ["p1"], "useFlag": true},
                         "ignoredSchemes": ["intent", "market"]}}}
    """.trimIndent()

    @Test
    fun launchingAnswerGivesTheValuesTheModulesRead() {
        val info = ValueObject.fromJson(json, LaunchingInfo::class.java)

        assertEquals(303, info.status.code)
        assertEquals("Under maintenance", info.status.message)
        assertEquals("SANDBOX", info.appTypeCode)
        assertEquals("market://details?id=x", info.marketUrl)
        assertEquals("http://127.0.0.1/update", info.forceUpdateDetailUrl)
        // idpInfo keeps each provider's block as a map, so gbid reads back as clientId to c-1.
        assertEquals(mapOf("clientId" to "c-1"), info.idpInfo["gbid"])
        assertEquals("ko", info.defaultLanguageCodeFromLaunching)
        assertEquals("ja", info.deviceLanguageCodeFromLaunching)
        assertEquals("GAMEBASE", info.csType)
        assertEquals("http://127.0.0.1/cs", info.csUrl)
        assertEquals("http://127.0.0.1/terms", info.termsUrl)
        assertTrue(info.showTermsFlag)
        assertEquals("back soon", info.maintenanceInfo.message)
        assertEquals(2000L, info.maintenanceInfo.localEndDate)
        assertTrue(info.maintenanceInfo.isHideDate)
        // getAppKey takes a block name under tcProduct and returns that block's appKey.
        assertEquals("iap-key", info.getAppKey("iap"))
        assertEquals("push-key", info.getAppKey("push"))
        // tcIap is a list of store entries; iapIdMap keys each storeAppId by its storeCode, so
        // getIapId of ONESTORE gives one-app.
        assertEquals(mapOf("GG" to "gg-app", "ONESTORE" to "one-app"), info.iapIdMap)
        assertEquals("one-app", info.getIapId("ONESTORE"))
        assertEquals("ON", info.tcgbForceRemoteSettings.log.policy)
        assertEquals("log-key", info.tcgbStability.appKey)
        assertEquals(2, info.tcgbStability.appKeyVersion)
        assertEquals(listOf("p1"), info.tcgbInnerCommonIndicator.optionalPolicies)
        assertEquals(listOf("intent", "market"), info.ignoredSchemes)
        // The answer has no notice block, so hasNoticeInfo is false.
        assertFalse(info.hasNoticeInfo())
    }

    @Test
    fun missingBlocksReadAsAbsentNotAsErrors() {
        val info = ValueObject.fromJson("""{"launching": {"status": {"code": 200, "message": "OK"}}}""", LaunchingInfo::class.java)

        assertEquals(200, info.status.code)
        // Absent tcProduct and tcIap blocks give null lookups and an empty map, not exceptions.
        assertNull(info.getAppKey("iap"))
        assertNull(info.getIapId("GG"))
        assertTrue(info.iapIdMap.isEmpty())
        assertNull(info.csUrl)
        assertNull(info.maintenanceInfo)
        assertNull(info.tcgbForceRemoteSettings)
        assertNull(info.encryptionCheckingKeywords)
        // With termsService absent, showTermsFlag reads false.
        assertFalse(info.showTermsFlag)
    }
}
