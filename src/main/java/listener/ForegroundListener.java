package listener;

import com.pridalio.android.gamebase.auth.data.AuthToken;

/**
 * Told by AuthModule whenever the auth token changes (login, mapping from a guest, logout,
 * withdraw): the new token (empty after logout), the IdP it came from and the third IdP code.
 */
public interface ForegroundListener extends AuthListener {
    /**
     * Reaches implementers through AuthModule's listener set, since this interface extends
     * AuthListener.
     */
    void onAuthTokenUpdate(AuthToken authToken, String providerName, String thirdIdPCode);
}
