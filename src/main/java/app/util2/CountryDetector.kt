/*
 * Reports an uppercase ISO country code for the device. Until initCountry has found a non-empty
 * SIM or network country, getCountryCode returns the locale's country; after that it prefers the
 * SIM country, then the network country.
 */
package app.util2

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

object CountryDetector {
    private var initialized: Boolean = false
    private var simCountry: String? = null
    private var networkCountry: String? = null
    
    @JvmStatic
    fun getCountryCode(context: Context): String? {
        if (!initialized) {
            val nir = context.resources
            return nir.configuration.locale.country.uppercase(Locale.getDefault())
        }
        if (!simCountry.isNullOrEmpty()) {
            return simCountry
        } else if (!networkCountry.isNullOrEmpty()) {
            return networkCountry
        }
        return null
    }
    
    fun initCountry(context: Context) {
        val tman = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        simCountry = tman.simCountryIso.uppercase(Locale.getDefault())
        networkCountry = tman.networkCountryIso.uppercase(Locale.getDefault())
        // With both codes empty the flag stays false, so callers keep getting the locale country.
        if (simCountry.isNullOrEmpty() && networkCountry.isNullOrEmpty()) {
            return
        }
        initialized = true
    }
}
