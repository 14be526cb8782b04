/*
 * Stand-in for the portal sign-in adapter (com.navercorp.navergamesdk.nidadapter), which is not
 * served by any registry. It keeps a signed-in flag and an access token in SharedPreferences; a
 * "login" signs the configured account in at once (no sign-in page). The token comes from the
 * system property "nng.stub.nid.token", else a fresh random one is made.
 */
package com.navercorp.navergamesdk.nidadapter

import android.content.Context
import java.util.UUID

/** Called by the SDK after sign-in state changes (implemented by NidLoginChecker). */
interface LoginAdapter {
    fun clearUser()
    fun checkLoginStatus(callback: (Boolean) -> Unit)
}

class b_2 {
    companion object a {
        private const val PREFS = "nid_adapter_stub"
        private const val KEY_TOKEN = "access_token"
        private var loginAdapter: LoginAdapter? = null

        /** Registers the adapter that refreshes the SDK's current user. */
        fun setLoginAdapter(adapter: LoginAdapter?) {
            loginAdapter = adapter
        }

        /** Is logged in. */
        fun b(context: Context): Boolean = getAccessToken(context) != null

        fun getAccessToken(context: Context): String? =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null)

        /** Login: signs the account in, then refreshes the current user. */
        fun c(context: Context, callback: (Boolean) -> Unit) {
            val token = System.getProperty("nng.stub.nid.token") ?: UUID.randomUUID().toString()
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply()
            e(callback)
        }

        /** Login from the confirm dialog. */
        fun f(context: Context, callback: (Boolean) -> Unit) = c(context, callback)

        /** Logout: drops the token and the SDK's current user. */
        fun d(context: Context) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).apply()
            loginAdapter?.clearUser()
        }

        /** Refreshes the current user through the registered adapter. */
        fun e(callback: (Boolean) -> Unit) {
            val adapter = loginAdapter
            if (adapter == null) callback(true) else adapter.checkLoginStatus(callback)
        }
    }
}

/** The same adapter under readable names. */
object NidAdapter {
    fun isLoggedIn(context: Context): Boolean = b_2.a.b(context)
    fun getAccessToken(context: Context): String? = b_2.a.getAccessToken(context)
    fun refreshToken(callback: (Boolean) -> Unit) = b_2.a.e(callback)
}

object NidLoginAdapter {
    fun isLoggedIn(context: Context): Boolean = b_2.a.b(context)
    fun getAccessToken(context: Context): String? = b_2.a.getAccessToken(context)
}

object LoginManager {
    fun checkLogin(context: Context): Boolean = b_2.a.b(context)
}
