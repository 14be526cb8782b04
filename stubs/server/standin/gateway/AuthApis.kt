/*
 * Stand-in for the gateway's account APIs (productId "gateway"): IdP login and token login, logout,
 * withdraw, temporary withdrawal and its cancel, add mapping (also forcibly), remove mapping, the
 * transfer-account calls and the short-term tickets. ExampleHost and the tests install it with
 * authApis(gateway). It keeps the users it creates in memory: each user has the IdP accounts
 * mapped to it (IdP code + the account's key, here the credential the IdP login sends), the
 * gamebase tokens issued to it, a pending temporary withdrawal and a transfer account. Numbers
 * (grace period, transfer account validity and lengths, id prefixes) come from data/auth.json.
 * Login answers put the token and the member in "result", which AuthToken reads. An IdP login of an
 * account listed in data/bannedaccounts.json gets the banned-member code with the account's "ban"
 * entry (and its user id) in the error's errorExtras. An add mapping of an account that another user
 * holds gets the already-mapped code with the forcing mapping ticket (idPCode, accessToken,
 * forcingMappingKey, mappedUserId) under "forcingMappingTicket" in errorExtras; addMappingForcibly
 * takes that key with the same account in tokenInfo.
 */
package standin.gateway

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.TimeUnit

private class AuthUser(val userId: String) {
    val mappings = LinkedHashMap<String, String>() // idPCode -> authKey
    var gracePeriodDate: Long? = null
    var transferId: String? = null
    var transferPassword: String? = null
    var transferValidUntil: Long = 0
}

private class AuthState {
    val users = LinkedHashMap<String, AuthUser>()
    val tokens = HashMap<String, String>() // gamebase access token -> userId
    val forcingKeys = HashMap<String, Pair<String, String>>() // key -> (idPCode, authKey)
    var next = 1
}

fun authApis(gateway: GatewayStandIn) {
    val state = AuthState()
    fun conf(gw: GatewayStandIn) = gw.data("auth")

    fun userOf(call: GatewayStandIn.Call): AuthUser {
        val userId = call.parameters.get("userId")?.asString
        val tokenUser = call.accessToken?.let { state.tokens[it] }
            ?: throw GatewayStandIn.Failure(-4010003, "Invalid gamebase access token")
        if (userId != null && userId != tokenUser) throw GatewayStandIn.Failure(-4010003, "The token is not $userId's")
        return state.users[tokenUser] ?: throw GatewayStandIn.Failure(-4040401, "No member $tokenUser")
    }

    fun member(user: AuthUser) = JsonObject().apply {
        addProperty("userId", user.userId)
        addProperty("valid", "Y")
        add("authList", JsonArray().apply {
            user.mappings.forEach { (idP, key) ->
                add(JsonObject().apply { addProperty("idPCode", idP); addProperty("authKey", key); addProperty("userId", user.userId) })
            }
        })
    }

    fun issueToken(user: AuthUser, idPCode: String): JsonObject {
        val token = "gbtoken-" + UUID.randomUUID()
        state.tokens[token] = user.userId
        return JsonObject().apply {
            add("token", JsonObject().apply { addProperty("sourceIdPCode", idPCode); addProperty("accessToken", token) })
            add("member", member(user))
            user.gracePeriodDate?.let { date -> add("temporaryWithdrawal", JsonObject().apply { addProperty("gracePeriodDate", date) }) }
        }
    }

    /** The IdP account a login or mapping names: its code and key (the credential the IdP handed over). */
    fun account(info: JsonObject?): Pair<String, String> {
        val idPCode = info?.get("idPCode")?.asString ?: throw GatewayStandIn.Failure(-4000401, "idPInfo.idPCode is missing")
        val key = listOf("accessToken", "authorizationCode", "session").firstNotNullOfOrNull { info.get(it)?.asString }
            ?: throw GatewayStandIn.Failure(-4000401, "idPInfo has no credential for $idPCode")
        return idPCode to key
    }

    // Lookup needs an exact match on the stored credential. The same IdP account logging in again
    // with a fresh access token is therefore not found and gets a new member, unlike the real
    // gateway, which recognizes an account by its IdP identity.
    fun findUser(account: Pair<String, String>) = state.users.values.firstOrNull { it.mappings[account.first] == account.second }

    fun newUser(gw: GatewayStandIn, account: Pair<String, String>): AuthUser {
        val user = AuthUser(conf(gw).get("userIdPrefix").asString + "%06d".format(state.next++))
        user.mappings[account.first] = account.second
        state.users[user.userId] = user
        return user
    }

    fun randomText(length: Int) = UUID.randomUUID().toString().replace("-", "").take(length).uppercase()

    fun transferInfo(user: AuthUser, issuedType: String) = JsonObject().apply {
        addProperty("issuedType", issuedType)
        addProperty("accountId", user.transferId)
        addProperty("accountPassword", user.transferPassword)
        addProperty("validityPeriod", user.transferValidUntil)
    }

    fun issueTransfer(gw: GatewayStandIn, user: AuthUser, id: String?, password: String?) {
        val c = conf(gw).getAsJsonObject("transferAccount")
        val newId = id ?: randomText(c.get("idLength").asInt)
        if (state.users.values.any { it !== user && it.transferId == newId }) throw GatewayStandIn.Failure(-4000925, "Transfer id $newId exists")
        user.transferId = newId
        user.transferPassword = password ?: randomText(c.get("passwordLength").asInt)
        user.transferValidUntil = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(c.get("validityDays").asLong)
    }

    fun ticket(gw: GatewayStandIn, call: GatewayStandIn.Call): JsonElement {
        val purpose = call.parameters.get("purpose")?.asString
        if (purpose.isNullOrEmpty()) throw GatewayStandIn.Failure(-4000401, "purpose is missing")
        return JsonObject().apply { addProperty("ticket", conf(gw).get("ticketPrefix").asString + randomText(16)) }
    }

    gateway.on("gateway", "idPLogin") { call, gw ->
        val account = account(call.payload.getAsJsonObject("idPInfo"))
        val user = findUser(account) ?: newUser(gw, account)
        gw.data("bannedaccounts").getAsJsonArray("bannedAccounts").map { it.asJsonObject }
            .firstOrNull { it.get("idPCode").asString == account.first && it.get("authKey").asString == account.second }?.let {
                val ban = it.getAsJsonObject("ban").deepCopy().apply { addProperty("userId", user.userId) }
                throw GatewayStandIn.Failure(-4010205, "Banned member: ${user.userId}", JsonObject().apply { add("ban", ban) })
            }
        issueToken(user, account.first)
    }
    gateway.on("gateway", "tokenLogin") { call, _ ->
        val info = call.payload.getAsJsonObject("tokenInfo")
        val idPCode = info?.get("idPCode")?.asString ?: throw GatewayStandIn.Failure(-4000401, "tokenInfo.idPCode is missing")
        val userId = info.get("accessToken")?.asString?.let { state.tokens.remove(it) }
            ?: throw GatewayStandIn.Failure(-4010203, "Unknown gamebase token")
        val user = state.users[userId] ?: throw GatewayStandIn.Failure(-4040401, "No member $userId")
        issueToken(user, idPCode)
    }
    gateway.on("gateway", "logout") { call, _ ->
        userOf(call)
        call.accessToken?.let { state.tokens.remove(it) }
        JsonObject()
    }
    gateway.on("gateway", "withdraw") { call, _ ->
        val user = userOf(call)
        state.users.remove(user.userId)
        state.tokens.values.removeAll { it == user.userId }
        JsonObject()
    }
    gateway.on("gateway", "temporaryWithdrawal") { call, gw ->
        val user = userOf(call)
        if (user.gracePeriodDate != null) throw GatewayStandIn.Failure(-4130404, "Already temporarily withdrawn")
        user.gracePeriodDate = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(conf(gw).get("temporaryWithdrawalGraceDays").asLong)
        JsonObject().apply { add("temporaryWithdrawal", JsonObject().apply { addProperty("gracePeriodDate", user.gracePeriodDate) }) }
    }
    gateway.on("gateway", "cancelTemporaryWithdrawal") { call, _ ->
        val user = userOf(call)
        if (user.gracePeriodDate == null) throw GatewayStandIn.Failure(-4130402, "Not temporarily withdrawn")
        user.gracePeriodDate = null
        JsonObject()
    }
    gateway.on("gateway", "addMapping") { call, _ ->
        val user = userOf(call)
        val account = account(call.payload.getAsJsonObject("idPInfo"))
        if (account.first == "guest") throw GatewayStandIn.Failure(-4120405, "A guest account cannot be mapped")
        if (user.mappings.containsKey(account.first)) throw GatewayStandIn.Failure(-4120402, "Already mapped to ${account.first}")
        val owner = findUser(account)
        if (owner != null) {
            val forcingKey = call.parameters.get("forcingMappingKey")?.asString
            if (forcingKey == null || state.forcingKeys.remove(forcingKey) != account) {
                // The ticket the game passes back to map it forcibly: the account, its owner and the key.
                val key = "fmk-" + UUID.randomUUID()
                state.forcingKeys[key] = account
                val ticket = JsonObject().apply {
                    addProperty("idPCode", account.first); addProperty("accessToken", account.second)
                    addProperty("forcingMappingKey", key); addProperty("mappedUserId", owner.userId)
                }
                throw GatewayStandIn.Failure(-4120401, "${account.first} account is mapped to ${owner.userId}",
                    JsonObject().apply { add("forcingMappingTicket", ticket) })
            }
            owner.mappings.remove(account.first)
        }
        user.mappings[account.first] = account.second
        issueToken(user, account.first)
    }
    gateway.on("gateway", "addMappingForcibly") { call, _ ->
        val user = userOf(call)
        val key = call.parameters.get("forcingMappingKey")?.asString
        val token = call.payload.getAsJsonObject("tokenInfo")
        val named = token?.get("idPCode")?.asString to token?.get("accessToken")?.asString
        val account = key?.takeIf { state.forcingKeys[it] == named }?.let { state.forcingKeys.remove(it) }
            ?: throw GatewayStandIn.Failure(-4040404, "No forcing mapping key $key for ${named.first}")
        findUser(account)?.mappings?.remove(account.first)
        user.mappings[account.first] = account.second
        issueToken(user, account.first)
    }
    gateway.on("gateway", "removeMapping") { call, _ ->
        val user = userOf(call)
        val idPCode = call.parameters.get("idPCode")?.asString ?: throw GatewayStandIn.Failure(-4000401, "idPCode is missing")
        if (!user.mappings.containsKey(idPCode)) throw GatewayStandIn.Failure(-4040401, "$idPCode is not mapped")
        if (user.mappings.size == 1) throw GatewayStandIn.Failure(-4060401, "$idPCode is the last mapped IdP")
        user.mappings.remove(idPCode)
        JsonObject().apply { add("member", member(user)) }
    }
    gateway.on("gateway", "issueTransferAccount") { call, gw ->
        val user = userOf(call)
        if (user.transferId != null && user.transferValidUntil > System.currentTimeMillis()) {
            throw GatewayStandIn.Failure(-4000925, "A transfer account exists")
        }
        issueTransfer(gw, user, null, null)
        transferInfo(user, "AUTO")
    }
    gateway.on("gateway", "getTransferAccount") { call, _ ->
        val user = userOf(call)
        if (user.transferId == null) throw GatewayStandIn.Failure(-4040403, "No transfer account")
        transferInfo(user, "AUTO")
    }
    gateway.on("gateway", "renewTransferAccount") { call, gw ->
        val user = userOf(call)
        if (user.transferId == null) throw GatewayStandIn.Failure(-4040403, "No transfer account")
        val mode = call.payload.get("renewalModeType")?.asString
        val target = call.payload.get("renewalTargetType")?.asString
        val account = call.payload.getAsJsonObject("account")
        val id = account?.get("id")?.takeUnless { it.isJsonNull }?.asString
        val password = account?.get("password")?.takeUnless { it.isJsonNull }?.asString
        if (mode == "MANUAL" && password == null) throw GatewayStandIn.Failure(-4000401, "A manual renewal needs a password")
        issueTransfer(gw, user, if (target == "ID_PASSWORD") id else user.transferId, password)
        transferInfo(user, mode ?: "AUTO")
    }
    gateway.on("gateway", "transferAccountWithIdPLogin") { call, _ ->
        val account = call.payload.getAsJsonObject("account")
        val id = account?.get("id")?.takeUnless { it.isJsonNull }?.asString
        val password = account?.get("password")?.takeUnless { it.isJsonNull }?.asString
        val user = state.users.values.firstOrNull { it.transferId != null && it.transferId == id }
            ?: throw GatewayStandIn.Failure(-4040403, "No transfer account $id")
        if (user.transferPassword != password) throw GatewayStandIn.Failure(-4000927, "Wrong transfer account password")
        if (user.transferValidUntil < System.currentTimeMillis()) throw GatewayStandIn.Failure(-4100403, "Transfer account expired")
        // The new device's guest account now belongs to the user; the transfer account is used up.
        val guest = account(call.payload.getAsJsonObject("idPInfo"))
        findUser(guest)?.let { other -> if (other !== user) { other.mappings.remove(guest.first); if (other.mappings.isEmpty()) state.users.remove(other.userId) } }
        user.mappings[guest.first] = guest.second
        user.transferId = null
        user.transferPassword = null
        issueToken(user, guest.first)
    }
    gateway.on("gateway", "issueShortTermTicket") { call, gw -> userOf(call); ticket(gw, call) }
    gateway.on("gateway", "issueShortTermTicketWithoutLogin") { call, gw -> ticket(gw, call) }
}
