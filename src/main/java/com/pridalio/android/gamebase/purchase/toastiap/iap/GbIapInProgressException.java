/*
 * Checked exception carrying a message and an optional cause; the one-argument constructor passes
 * a null cause to the two-argument one.
 */
package com.pridalio.android.gamebase.purchase.toastiap.iap;

public class GbIapInProgressException extends Exception {

    private static final long serialVersionUID = 5104584094985224824L;

    public GbIapInProgressException(String message) {
        this(message, null);
    }

    public GbIapInProgressException(String message, Throwable cause) {
        super(message, cause);
    }

}
