/*
 * Builds a device identifier from Build fields and the Android ID. deviceId joins pseudoId,
 * Build.SERIAL and ANDROID_ID and hashes the result with MD5 into uppercase hex prefixed with M_.
 * If hashing throws, it falls back to H_ plus pseudoId. The single instance takes its context from
 * SdkState on the first getInstance call.
 */
package app.util2

import game.sdk.core.base.impl.session.SdkState
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

class DeviceId
private constructor(val context: Context) {
    companion object {
        private var cachedInstance: DeviceId? = null
        
        /**
         * Creates the instance from SdkState's application context on the first call and returns
         * the cached one on later calls.
         */
        fun getInstance(): DeviceId {
            if (cachedInstance == null) {
                synchronized(this) {
                    cachedInstance = DeviceId(SdkState.accessor.appContext)
                }
            }
            return cachedInstance!!
        }
    }
    
    /**
     * pseudoId 값에 시리얼과 androidId를 추가한후 md5 인코딩 하여 사용한다.
     */
    val deviceId: String
        get() {
            val pseudo = pseudoId
            val serial = Build.SERIAL
            val androidId = Settings.Secure.getString(
                context.contentResolver, Settings.Secure.ANDROID_ID)
            val hash = "$pseudo$serial$androidId"
            var id: String? = null
            try {
                val hashed = md5(hash)
                id = "M_$hashed"
            } catch (e: Exception) {}
            
            // The input always starts with pseudoId's digits, so an empty or null id arises only
            // when md5 threw.
            return if (id == null || id.isEmpty()) {
                "H_" + pseudoId
            } else id
        }
    
    // Returns null or empty input unchanged. Otherwise each digest byte becomes two hex digits:
    // byte 0x0A masks to 10, is padded with 0 to give 0a, and is later uppercased to 0A.
    fun md5(target: String?): String? {
        if (target == null || target.isEmpty()) {
            return target
        }
        
        val hexsum = StringBuffer()
        val mdigest = MessageDigest.getInstance("MD5")
        mdigest.update(target.toByteArray(), 0, target.length)
        for (digestByte in mdigest.digest()) {
            val `val` = digestByte.toInt() and 0xFF
            if (`val` <= 0xF) {
                hexsum.append("0")
            }
            hexsum.append(Integer.toHexString(`val`))
        }
        
        val hashed = hexsum.toString()
        return hashed.uppercase()
    }
    
    val pseudoId: String
        get() {
            // Yields 15 digits, the fixed 35 followed by each of 13 Build fields' length modulo
            // 10; a 7-character MODEL adds 7 and a 12-character one adds 2.
            val buffer = StringBuffer()
            
            buffer.append("35")
            
            buffer.append(Build.BOARD.length % 10)
            
            buffer.append(Build.BRAND.length % 10)
            
            buffer.append(Build.CPU_ABI.length % 10)
            
            buffer.append(Build.DEVICE.length % 10)
            
            buffer.append(Build.DISPLAY.length % 10)
            
            buffer.append(Build.HOST.length % 10)
            
            buffer.append(Build.ID.length % 10)
            
            buffer.append(Build.MANUFACTURER.length % 10)
            
            buffer.append(Build.MODEL.length % 10)
            
            buffer.append(Build.PRODUCT.length % 10)
            
            buffer.append(Build.TAGS.length % 10)
            
            buffer.append(Build.TYPE.length % 10)
            
            buffer.append(Build.USER.length % 10)
            
            return buffer.toString()
        }
}
