/*
 * Holds one immutable renewal request whose fields are all final and set only through the private
 * constructor. The three factories fix which mode, target and values go together, and getters
 * return absent values as null.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * How to renew a transfer account: automatically (the server picks the new values) or manually
 * with the given id and password.
 */
public class TransferAccountRenewConfiguration extends ValueObject {
    private final RenewalModeType renewalModeType;
    private final RenewalTargetType renewalTargetType;
    private final String accountId;
    private final String accountPassword;

    /**
     * Private, so the only combinations are the ones the factories build.
     */
    private TransferAccountRenewConfiguration(RenewalModeType modeType, RenewalTargetType targetType, String accountId, String accountPassword) {
        this.renewalModeType = modeType;
        this.renewalTargetType = targetType;
        this.accountId = accountId;
        this.accountPassword = accountPassword;
    }

    /**
     * AUTO with the caller's target. The id and password stay null, and the target is stored as
     * given, even if it is null.
     */
    public static TransferAccountRenewConfiguration newAutoRenewConfiguration(RenewalTargetType targetType) {
        return new TransferAccountRenewConfiguration(RenewalModeType.AUTO, targetType, null, null);
    }

    /**
     * MANUAL with a new password only. The target is PASSWORD and getAccountId returns null.
     */
    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountPassword) {
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, accountPassword);
    }

    /**
     * MANUAL with both values and target ID_PASSWORD. Neither string is checked for null or empty
     * here.
     */
    public static TransferAccountRenewConfiguration newManualRenewConfiguration(String accountId, String accountPassword) {
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.ID_PASSWORD, accountId, accountPassword);
    }

    public RenewalModeType getRenewalModeType() {
        return renewalModeType;
    }

    public RenewalTargetType getRenewalTargetType() {
        return renewalTargetType;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountPassword() {
        return accountPassword;
    }
}
