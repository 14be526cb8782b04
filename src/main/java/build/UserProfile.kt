package build

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

class UserProfile : AuthProviderProfile() {
    /**
     * Returns null when "id" is absent or null, matching the nullable return
     * type.
     */
    override fun getUserId(): String? {
        return get("id") as String?
    }

    fun setUserId(id: String?) {
        put("id", id)
    }

    /**
     * Each getter casts to nullable String, so reading an unset field returns
     * null; setters store null freely.
     */
    var displayName: String?
        get() = get("display_name") as String?
        set(displayName) {
            put("display_name", displayName)
        }

    var email: String?
        get() = get("email") as String?
        set(email) {
            put("email", email)
        }

    var familyName: String?
        get() = get("family_name") as String?
        set(familyName) {
            put("family_name", familyName)
        }

    var givenName: String?
        get() = get("given_name") as String?
        set(givenName) {
            put("given_name", givenName)
        }

    var photoUrl: String?
        get() = get("photo_url") as String?
        set(photoUrl) {
            put("photo_url", photoUrl)
        }
}
