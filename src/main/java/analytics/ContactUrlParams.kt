/*
 * Checks whether a contact request can go ahead for a cs type string and builds the URL query
 * parameters for it. Both public methods first turn that string into a ContactUrlType through
 * parseContactUrlType: null or empty gives NONE, and a name that is not an enum constant gives
 * NOT_DEFINED. Only GAMEBASE and TOAST pass the check, and only when both character values are
 * present. Only GAMEBASE produces any query parameters, and each value passes through encodeParam.
 */
package analytics

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.contact.ContactUrlType
import com.pridalio.android.gamebase.logReport
import java.net.URLDecoder
import java.net.URLEncoder

object ContactUrlParams {

    private const val TAG = "GamebaseContact"

    /**
     * Charset name used by both URLDecoder and URLEncoder, so decoding and encoding agree.
     */
    const val ENCODING = "utf-8"

    @JvmStatic
    fun encodeParam(str: String): String {

        // Encodes only when decoding leaves the string unchanged, so input that looks already
        // encoded is not encoded twice. For example, "a b" becomes "a+b", while "a%20b" is
        // returned as is. A malformed escape such as "100%" is not encoded input, so it is encoded.
        val decoded = try { URLDecoder.decode(str, ENCODING) } catch (e: IllegalArgumentException) { str }
        if (str == decoded) {
            return URLEncoder.encode(str, ENCODING)
        }

        return str
    }

    @JvmStatic
    fun isContactValid(csType: String?, characterNo: String?, characterName: String?): Boolean {
        return checkContactRequest(csType, characterNo, characterName)
    }

    @JvmStatic
    fun buildQueryParams(csType: String?, gamebaseSystemInfo: GamebaseSystemInfo, configuration: ContactConfiguration? = null): HashMap<String, String> {
        val map: HashMap<String, String> = HashMap()
        val type = parseContactUrlType(csType)
        when (type) {
            ContactUrlType.GAMEBASE -> {
                gamebaseSystemInfo.storeCode?.let {
                    map["storeCode"] = encodeParam(it)
                }
                map["clientVersion"] = encodeParam(gamebaseSystemInfo.appVersion.toString())
                map["sdkVersion"] = encodeParam(gamebaseSystemInfo.sdkVersion)
                map["deviceModel"] = encodeParam(gamebaseSystemInfo.deviceModel)
                map["osVersion"] = encodeParam(gamebaseSystemInfo.osVersion)
                map["deviceCountryCode"] = encodeParam(gamebaseSystemInfo.countryCodeOfDevice)
                map["usimCountryCode"] = encodeParam(gamebaseSystemInfo.countryCodeOfUSIM)
                map["osCode"] = encodeParam(GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)

                // A null configuration, a null extraData and an empty extraData all skip this
                // branch, so the !! on the next line only runs once a configuration is known to
                // exist.
                if (configuration?.extraData.isNullOrEmpty() == false) {
                    val json = JsonUtil.toJson(configuration!!.extraData)
                    map["extraData"] = encodeParam(json)
                }
            }
            ContactUrlType.CUSTOM -> {}
            else -> {}
        }
        return map
    }

    private fun checkContactRequest(csType: String?, param1: String?, param2: String?): Boolean {
        val hasAllParam = !param1.isNullOrEmpty() && !param2.isNullOrEmpty()
        return when (parseContactUrlType(csType)) {
            ContactUrlType.GAMEBASE -> hasAllParam
            ContactUrlType.TOAST -> hasAllParam
            ContactUrlType.CUSTOM -> false
            else -> {
                val msg = "Invalid csType : \"" + csType + "\""
                Logger.w(TAG, msg)
                logReport("${TAG}.requestContactURL", msg)
                false
            }
        }
    }

    private fun parseContactUrlType(csType: String?): ContactUrlType {
        // The try is needed because valueOf throws IllegalArgumentException for any name that is
        // not a constant, for example "Custom" or "X".
        return if (csType == null || csType.isEmpty()) {
            ContactUrlType.NONE
        } else try {
            ContactUrlType.valueOf(csType)
        } catch (e: IllegalArgumentException) {
            ContactUrlType.NOT_DEFINED
        }
    }
}
