/*
 * Stand-in for Play services' Google sign-in screen, which this machine lacks (the real
 * play-services-auth library builds the sign-in intent and reads the answer). Given the intent the
 * SDK started for result, it answers the way the screen does when the user picks an account:
 * RESULT_OK with a success status and the account, whose server auth code is the one Google would
 * issue for that account (here derived from the e-mail, so one account always gives one code).
 * The host (test or example) hands the answer to Gamebase.onActivityResult.
 */
package standin.gms

import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.json.JSONArray
import org.json.JSONObject

object GoogleSignInScreenStandIn {
    /** The answer to the sign-in intent when the user signs in as [email]; null when it is no sign-in intent. */
    fun answer(signInIntent: Intent, email: String): Intent? {
        if (!"${signInIntent.component?.className} ${signInIntent.action}".replace("_", "").contains("signin", ignoreCase = true)) return null
        // Only the name before '@' is hashed, so addresses sharing it share id and code, unlike
        // Google's per-account ids.
        val id = email.substringBefore('@').hashCode().toUInt().toString()
        // The library's own JSON form of an account (GoogleSignInAccount's parser).
        val json = JSONObject()
            .put("id", id)
            .put("email", email)
            .put("displayName", email.substringBefore('@'))
            .put("expirationTime", (System.currentTimeMillis() / 1000 + 3600).toString())
            .put("obfuscatedIdentifier", id)
            .put("grantedScopes", JSONArray().put("email").put("profile"))
            .put("serverAuthCode", "google-code-$id")
        val account = GoogleSignInAccount.zab(json.toString())
        return Intent()
            .putExtra("googleSignInAccount", account)
            .putExtra("googleSignInStatus", Status(CommonStatusCodes.SUCCESS))
    }
}
