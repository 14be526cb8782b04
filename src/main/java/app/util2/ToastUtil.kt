/*
 * Shows toast messages through SdkState's application context and does nothing when that context
 * is null; the duration defaults to Toast.LENGTH_SHORT.
 */
package app.util2

import game.sdk.core.base.impl.session.SdkState
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtil {
    
    private val handler: Handler
    
    init {
        handler = Handler(Looper.getMainLooper())
    }
    
    fun showToast(text: String, duration: Int = Toast.LENGTH_SHORT) {
        val accessor =  SdkState.accessor.appContext
        accessor?.let {
            Toast.makeText(accessor, text, duration).show()
        }
    }
}
