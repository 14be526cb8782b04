/*
 * Stand-in for the gateway's launching API getLaunching (the whole launching answer); the example
 * host and the tests install it with coreApis(gateway). The status of an app's client version
 * comes from data/launching.json (as for getLaunchingStatus), the rest of the answer from
 * data/core-launching.json: per appId the app block (type, IdP settings, language, customer
 * service), the app keys of the outside products, the store ids, the client settings, and per
 * status code a maintenance block or a notice.
 */
package standin.gateway

import com.google.gson.JsonObject

fun coreApis(gateway: GatewayStandIn) {
    gateway.on("launching", "getLaunching") { call, gw ->
        val appId = call.parameters.get("appId")?.asString ?: call.appId ?: ""
        val statusApp = gw.data("launching").getAsJsonObject("apps").getAsJsonObject(appId)
        val app = gw.data("core-launching").getAsJsonObject("apps").getAsJsonObject(appId)
        if (statusApp == null || app == null) throw GatewayStandIn.Failure(-4040302, "Unregistered app: '$appId'")
        val clientVersion = call.parameters.get("clientVersion")?.asString ?: ""
        val status = statusApp.getAsJsonObject("clientVersions").getAsJsonObject(clientVersion)
            ?: throw GatewayStandIn.Failure(-4040303, "Unregistered client version: '$clientVersion'", JsonObject().apply {
                // What the required-update popup shows: the store page and the details of the app's update.
                add("updateInfo", JsonObject().apply {
                    addProperty("message", "Client version $clientVersion is not registered.")
                    app.getAsJsonObject("app")?.getAsJsonObject("install")?.let { install ->
                        add("installUrl", install.get("url")); add("detailUrl", install.get("detailUrl"))
                    }
                })
            })
        val launching = JsonObject().apply {
            add("status", status)
            listOf("app", "tcProduct", "tcIap", "tcgbClient").forEach { key -> app.get(key)?.let { add(key, it) } }
            // What goes with the status: the maintenance block or a notice.
            app.getAsJsonObject("byStatus")?.getAsJsonObject(status.get("code").asString)?.entrySet()
                ?.forEach { (key, value) -> add(key, value) }
        }
        JsonObject().apply { add("launching", launching) }
    }
}
