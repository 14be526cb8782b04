package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import com.pridalio.android.gamebase.base.ValueObject
import org.json.JSONObject

data class GamebaseToastIapConfiguration(
    val activity: Activity,
    val appKey: String,
    val storeIdMap: Map<String, String>,
    val storeCode: String,
    val zoneType: String,
    val isLaunchingSandbox: Boolean
) : ValueObject() {

    /**
     * activity is not written into the settings; only the five plain values go into the JSON, each
     * under a key matching its property name.
     */
    fun toPurchaseInitSettings(): JSONObject {
        return JSONObject().apply {
            put("appKey", appKey)
            // storeIdMap is converted to a JSONObject so it is written as a nested JSON object.
            put("storeIdMap", JSONObject(storeIdMap))
            put("storeCode", storeCode)
            put("zoneType", zoneType)
            put("isLaunchingSandbox", isLaunchingSandbox)
        }
    }
}
