/*
 * Login adapter that asks the user API for the current user and reports the outcome as a Boolean.
 * checkLoginStatus fetches the user for the NNG client id. On success it stores the user in
 * AppState.currentUser and calls back true; on error it runs the base error handling and calls
 * back false. clearUser resets that stored user to null.
 */
package game.sdk.core.base.impl.session

import app.auth.dialog.AppState
import app.board.api.ApiCall
import game.sdk.core.base.impl.session.type.ServiceType
import api.ApiClientFactory
import api2.DefaultApiCallback
import com.navercorp.navergamesdk.nidadapter.LoginAdapter
import com.navercorp.nng.android.sdk.api.entity.community.SimpleUser
import app.error.ErrorCallback
import service.UserApi

class NidLoginChecker : LoginAdapter
{
    override fun clearUser()
    {
        AppState.currentUser = null
    }

    override fun checkLoginStatus(callback: (Boolean) -> Unit)
    {
        val holder = SdkState.accessor
        val store = holder.store
        val serviceType = ServiceType.NNG

        // serviceType is fixed to NNG here, so the CAFE and MOOT branch is not reached. That
        // branch would leave the call null and never invoke the callback.
        val loginCall: ApiCall<SimpleUser>? = when (serviceType)
        {
            // only the NNG service has a user lookup
            ServiceType.CAFE,
            ServiceType.MOOT -> null

            ServiceType.NNG -> ApiClientFactory.instance.createService(UserApi).fetchUser(
                store.getServiceInfo(serviceType).clientId
            )
        }

        loginCall?.enqueueWithProcessor(object : DefaultApiCallback<SimpleUser>()
        {
            override fun onComplete(userdata: SimpleUser)
            {
                AppState.currentUser = userdata
                callback.invoke(true)
            }
        }, object : ErrorCallback()
        {
            // The base ErrorCallback handling runs first, and only then is false reported to the
            // caller.
            override fun onError(statusCode: Int, errorCode: Int, errorMessage: String)
            {
                super.onError(statusCode, errorCode, errorMessage)
                callback.invoke(false)
            }
        })
    }
}
