/*
 * Stand-in for the gateway's terms APIs ("tos") and image notices, used by the web part's jobs.
 * The terms offered per country come from data/terms.json; updateTerms keeps what each user agreed
 * to, and queryTerms answers with it, so an update is seen by the next query. The image notices
 * come from data/imagenotices.json, in the display language the request names (else the default).
 */
package standin.gateway

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

/** What each user agreed to: userId -> (termsContentSeq -> agreed), with the terms seq they agreed under. */
private class TermsAgreements {
    val agreed = ConcurrentHashMap<String, MutableMap<Int, Boolean>>()
    val termsSeq = ConcurrentHashMap<String, Int>()
}

fun installWebApis(gateway: GatewayStandIn) {
    val agreements = TermsAgreements()

    gateway.on("tos", "queryTerms") { call, gw ->
        val data = gw.data("terms")
        val countries = data.getAsJsonObject("countries")
        val country = call.parameters.get("usimCountryCode")?.asString?.takeIf { countries.has(it) }
            ?: call.parameters.get("deviceCountryCode")?.asString?.takeIf { countries.has(it) }
            ?: data.get("default").asString
        val terms = countries.getAsJsonObject(country).deepCopy()
        val userId = call.parameters.get("userId")?.asString
        val userAgreed = userId?.let { agreements.agreed[it] }
        val contents = JsonArray()
        terms.getAsJsonArray("contents").forEach { element ->
            val content = element.asJsonObject
            content.addProperty("agreed", userAgreed?.get(content.get("termsContentSeq").asInt) ?: false)
            contents.add(content)
        }
        terms.add("contents", contents)
        JsonObject().apply { add("terms", terms) }
    }

    gateway.on("tos", "updateTerms") { call, gw ->
        val userId = call.parameters.get("userId")?.asString
        if (userId.isNullOrEmpty()) throw GatewayStandIn.Failure(-4000001, "userId is required")
        val termsSeq = call.parameters.get("termsSeq")?.asInt
            ?: throw GatewayStandIn.Failure(-4000001, "termsSeq is required")
        val known = gw.data("terms").getAsJsonObject("countries").entrySet()
            .any { it.value.asJsonObject.get("termsSeq").asInt == termsSeq }
        if (!known) throw GatewayStandIn.Failure(-4040001, "Unknown termsSeq: $termsSeq")
        val contents = call.payload.getAsJsonArray("contents") ?: JsonArray()
        val map = agreements.agreed.getOrPut(userId) { ConcurrentHashMap() }
        contents.forEach { item ->
            val content = item.asJsonObject
            map[content.get("termsContentSeq").asInt] = content.get("agreed").asBoolean
        }
        agreements.termsSeq[userId] = termsSeq
        JsonObject()
    }

    // launching/getImageNotices: the notices to show now; their pages live under "address".
    gateway.on("launching", "getImageNotices") { call, gw ->
        val data = gw.data("imagenotices")
        val languages = data.getAsJsonObject("languages")
        val language = call.parameters.get("displayLanguage")?.asString?.takeIf { languages.has(it) }
            ?: data.get("default").asString
        languages.getAsJsonObject(language)
    }
}
