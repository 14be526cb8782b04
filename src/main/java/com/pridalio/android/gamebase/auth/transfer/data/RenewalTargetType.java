package com.pridalio.android.gamebase.auth.transfer.data;

/** Which part of the transfer account is renewed; sent by name. */
public enum RenewalTargetType {
    /**
     * Renaming a constant changes the value sent to the server.
     */
    PASSWORD,
    ID_PASSWORD
}
