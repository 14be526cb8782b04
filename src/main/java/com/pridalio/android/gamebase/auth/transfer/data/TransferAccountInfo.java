package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A transfer account as the gateway returns it (the "result" of issue/query/renew): the code and
 * password another device uses to take the account over, and when it expires (epoch ms).
 */
public class TransferAccountInfo extends ValueObject {
    /**
     * These public fields hold whatever the response held, with no validation here.
     */
    public String issuedType;
    public String accountId;
    public String accountPassword;
    public long validityPeriod;
}
