/*
 * Stand-in for the gateway's product APIs ("iap"), used by the purchase jobs: the Gamebase products
 * registered for each store code (data/products.json), each one mapping a Gamebase product id to
 * the store's item id. getProducts answers the active ones as "products" and the others as
 * "invalidProducts"; getProduct and getProductsByMarketItemId look one up.
 */
package standin.gateway

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private fun GatewayStandIn.Call.storeProducts(gw: GatewayStandIn): List<JsonObject> {
    val storeCode = parameters.get("storeCode")?.takeUnless { it.isJsonNull }?.asString
        ?: throw GatewayStandIn.Failure(-4000400, "storeCode is missing")
    val list = gw.data("products").getAsJsonObject("stores").getAsJsonArray(storeCode)
        ?: throw GatewayStandIn.Failure(-4000404, "Unknown storeCode: $storeCode")
    return list.map { it.asJsonObject }
}

private fun array(items: List<JsonObject>) = JsonArray().apply { items.forEach { add(it) } }

fun installStoreApis(gateway: GatewayStandIn) {
    gateway.on("iap", "getProducts") { call, gw ->
        val (active, inactive) = call.storeProducts(gw).partition { it.get("isActive").asBoolean }
        JsonObject().apply {
            add("products", array(active))
            add("invalidProducts", array(inactive))
        }
    }
    gateway.on("iap", "getProduct") { call, gw ->
        val id = call.parameters.get("gamebaseProductId")?.asString
        JsonObject().apply {
            call.storeProducts(gw).firstOrNull { it.get("gamebaseProductId").asString == id }?.let { add("product", it) }
        }
    }
    gateway.on("iap", "getProductsByMarketItemId") { call, gw ->
        val id = call.parameters.get("marketItemId")?.takeUnless { it.isJsonNull }?.asString
        JsonObject().apply {
            add("products", array(call.storeProducts(gw).filter { it.get("marketItemId").asString == id }))
        }
    }
}
