package app.auth.dialog

import android.app.Activity
import android.net.Uri
import dialogs.ConfirmDialog

/**
 * Runs after the login check. When [loginFlag] is `true`, a restricted user gets
 * a restriction notice; everyone else gets the image popup via [ShowImagePopupAction].
 */
class RestrictionCheckAction(
    private val activity: Activity,
    private val requestCode: Int,
    private val title: String,
    private val body: String,
    private val imageUri: Uri?
) : Function1<Boolean, Unit> {

    override fun invoke(loginFlag: Boolean) {
        // A false flag does nothing: no notice and no popup.
        if (loginFlag) {
            val user = AppState.currentUser
            if (user != null && user.restricted) {
                // Activity restricted, show restriction dialog
                val restrictionDate = AppState.currentUser?.restrictStatus?.formatReleaseDate()
                ConfirmDialog.show(
                    activity,
                    "현재 활동제한 상태입니다.\n활동제한 기간동안 해당라운지에서 글쓰기와 댓글쓰기, 채팅 등의 활동을 하실 수 없습니다.",
                    restrictionDate,
                    null
                )
            } else {
                // The popup goes through runOnMain instead of being shown directly.
                AppState.RestrictionChecker.runOnMain(
                    ShowImagePopupAction(activity, requestCode, title, body, imageUri)
                )
            }
        }
    }
}
