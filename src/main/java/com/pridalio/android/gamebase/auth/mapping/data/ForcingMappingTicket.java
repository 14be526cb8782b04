package com.pridalio.android.gamebase.auth.mapping.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What a forced mapping needs: the IdP, the key the server issued for forcing it, the user the IdP
 * account is mapped to now and that account's access token.
 */
public class ForcingMappingTicket extends ValueObject {
    public String idPCode;
    /**
     * All fields are public and mutable, and the object does no validation of its own.
     */
    public String forcingMappingKey;
    public String mappedUserId;
    public String accessToken;
}
