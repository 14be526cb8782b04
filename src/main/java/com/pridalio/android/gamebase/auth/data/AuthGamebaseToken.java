package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The gamebase token the gateway issues at login ("token" of the login result): the IdP it was
 * issued for and the access token later requests carry. Kept in preferences for token login.
 */
public class AuthGamebaseToken extends ValueObject {
    /**
     * Both fields stay null in the empty token that AuthToken returns when none was issued.
     */
    private String sourceIdPCode;
    private String accessToken;

    public String getSourceIdPCode() {
        return sourceIdPCode;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
