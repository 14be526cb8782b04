/*
 * Stand-in for the URL-signing library (mac.MACManager) of the portal's client kit, which no
 * registry serves. It appends a time stamp ("msgpad") and an HMAC-SHA1 digest ("md") of the URL
 * and the time stamp, keyed with the system property "nng.mac.key".
 */
package mac

import android.util.Base64
import java.net.URLEncoder
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object MACManager {
    @JvmStatic
    fun encryptUrl(url: String): String {
        val key = System.getProperty("nng.mac.key", "nng")
        val stamp = System.currentTimeMillis().toString()
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA1"))
        val digest = Base64.encodeToString(mac.doFinal((url + stamp).toByteArray()), Base64.NO_WRAP)
        val sep = if (url.contains("?")) "&" else "?"
        return url + sep + "msgpad=" + stamp + "&md=" + URLEncoder.encode(digest, "UTF-8")
    }
}
