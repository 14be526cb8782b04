/*
 * Subclasses AuthProviderProfile with getUserId returning the same fixed string every call.
 */
package app.gamebase.auth

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

class AuthProviderUserProfile : AuthProviderProfile() {
    override fun getUserId(): String {
        return ""
    }
}
