/*
 * Callback that takes a success flag. When the flag is true, a game id is set and LoginManager
 * reports a login, it sends the id through UserApi.updateGameId. When the flag is false, it calls
 * LoginManager.checkLogin and discards the result.
 */
package game.sdk.core.base.impl.session

import game.sdk.core.base.impl.GameIdErrorCallback
import game.sdk.core.base.impl.GameIdSuccessCallback
import game.sdk.core.base.impl.session.type.ServiceType
import android.content.Context
import api.ApiClientFactory
import com.navercorp.navergamesdk.nidadapter.LoginManager
import com.navercorp.nng.android.sdk.api.entity.community.GameIdParam
import service.UserApi

class GameIdUpdateLambda(private val context: Context) : (Boolean) -> Unit 
{
    
    override fun invoke(success: Boolean) {
        if (success) {
            val accessor = SdkState.accessor
            val gameId = SdkState.gameId
            // A null or empty game id ends the call with no request, which is also why the !!
            // below holds.
            if (gameId.isNullOrEmpty()) return
            if (LoginManager.checkLogin(context)) {
                val store = accessor.store
                // The client id is read from the NNG service info in the shared ApiRepository.
                val clientId = store.getServiceInfo(ServiceType.NNG).clientId
                val call = ApiClientFactory.instance
                        .createService(UserApi)
                        .updateGameId(clientId, GameIdParam(gameId!!))
                call.enqueueWithProcessor(GameIdSuccessCallback(), GameIdErrorCallback())
            } else {
                SdkState.gameId = gameId
            }
        } else {
            LoginManager.checkLogin(context)
        }
    }
}
