package com.pridalio.android.gamebase.auth.transfer.data;

/** AUTO lets the server make the new id/password; MANUAL sends the ones the user chose. */
public enum RenewalModeType {
    /**
     * AUTO configurations carry no id and no password.
     */
    AUTO,
    MANUAL
}
