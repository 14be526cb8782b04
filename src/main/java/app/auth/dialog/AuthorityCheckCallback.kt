/*
 * Handles the board-authority response: when the returned type is anything other than ALL, it asks
 * for login and passes onAllowed on to LoginResultCallback; when it is ALL, onAllowed runs at
 * once.
 */
package app.auth.dialog

import android.app.Activity
import api2.DefaultApiCallback
import com.navercorp.nng.android.sdk.api.entity.community.BoardAuthority
import com.navercorp.nng.android.sdk.api.entity.community.BoardAuthorityType

class AuthorityCheckCallback(
    private val activity: Activity,
    private val onAllowed: () -> Unit
) : DefaultApiCallback<BoardAuthority>() {

    override fun onComplete(response: BoardAuthority) {
        val authority = response as BoardAuthority
        if (authority.type !== BoardAuthorityType.ALL) {
            AppState.RestrictionChecker.requireLogin(activity, LoginResultCallback(onAllowed))
        } else {
            onAllowed()
        }
    }
}
