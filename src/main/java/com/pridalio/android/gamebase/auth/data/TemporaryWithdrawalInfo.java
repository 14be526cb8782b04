package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A pending temporary withdrawal: the time (epoch ms) at which the account is withdrawn for good.
 */
public class TemporaryWithdrawalInfo extends ValueObject {
    /**
     * Compare this with System.currentTimeMillis() to get the time left.
     */
    private long gracePeriodDate;

    public long getGracePeriodDate() {
        return gracePeriodDate;
    }
}
