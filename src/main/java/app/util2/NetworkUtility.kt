/*
 * Reports whether the active network is connected, using either SdkState's application context or
 * a supplied one, and logs the result.
 */
package app.util2

import game.sdk.core.base.impl.session.SdkState
import android.content.Context
import android.net.ConnectivityManager
import app.log2.Logger2

object NetworkUtility {
    
    private val logger = Logger2.LoggerFactory.getLogger("NetworkUtility")
    
    fun isNetworkConnected(): Boolean {
        
        // Until SdkState reports initialization, the SDK context is never touched and the answer
        // is false.
        if (SdkState.status.initialized == false) {
            logger.debug("[ Network Connection ] NNG not Initialized")
            return false
        }
        val cm = SdkState.accessor.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)
            as ConnectivityManager
        val info = cm.activeNetworkInfo
        // With no active network the info is null, which counts as disconnected.
        val connected = info != null && info.isConnected
        logger.debug("[ Network Connection ] connected : %s", connected)
        return connected
    }
    
    /**
     * @param context Application context
     * @return network connectivity state
     */
    fun isConnected(context: Context?): Boolean {
        
        // A null context returns false without querying ConnectivityManager.
        if (context == null) {
            logger.debug("[ Network Connection ] NNG not Initialized")
            return false
        }
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        
        val info = cm.activeNetworkInfo
        
        val connected = info != null && info.isConnected
        logger.debug("[ Network Connection ] connected : %s", connected)
        return connected
    }
}
