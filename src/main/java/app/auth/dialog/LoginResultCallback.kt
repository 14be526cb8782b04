/*
 * Casts its argument to Boolean; false does nothing. On true, inside b_2.a.e, it runs action at
 * once when currentUser's joinStatus is "JOIN", and otherwise only after the join dialog succeeds.
 */
package app.auth.dialog

import com.navercorp.navergamesdk.nidadapter.b_2

class LoginResultCallback(private val action: () -> Unit) : (Any?) -> Unit {

    override fun invoke(res: Any?) {

        if (res as Boolean) {
            b_2.a.e { loggedIn ->
                val value = AppState.currentUser
                if (value?.joinStatus != "JOIN") AppState.RestrictionChecker.showJoinDialog("라운지에 가입해야 글을 볼 수 있는 게시판입니다.\n가입하시겠습니까?", { lounge ->
                    action()
                }, {})
                else action()
            }
        }
    }
}
