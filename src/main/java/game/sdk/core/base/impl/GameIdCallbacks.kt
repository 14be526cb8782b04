package game.sdk.core.base.impl

import api2.DefaultApiCallback
import app.error.ErrorCallback
import com.navercorp.nng.android.sdk.api.entity.community.SimpleUser
import game.sdk.core.base.impl.session.SdkState

/** Once the server has the game id, it is no longer pending. */
class GameIdSuccessCallback : DefaultApiCallback<SimpleUser>() {
    /**
     * The response itself is not used; only the success matters.
     */
    override fun onComplete(response: SimpleUser) {
        SdkState.gameId = null
    }
}

/** A failed game-id update keeps the id pending; the base class reports the error. */
class GameIdErrorCallback : ErrorCallback()
