/*
 * Gathers the exceptions the client throws: two shared ones for replies that cannot be used, and
 * factories that wrap a message and a cause into an unknown error or a network error.
 */
package com.cynovio.android.iap.mobill;

/**
 * The errors MobillClientImpl throws, built on the codes of MobillResults (1 network, 9 unknown).
 */
class MobillErrors {

    /**
     * Shared instances: every throw reuses one object, so its stack trace is the one recorded when
     * the class was loaded.
     */
    static final MobillException MISSING_RESULT =
            new MobillException(9, "The result of the response is missing or invalid.", null);

    static final MobillException COUNTRY_CODE_MISMATCH =
            new MobillException(9, "The country code of the response does not match the device's.", null);

    static MobillException create(String message, Throwable cause) {
        return new MobillException(MobillResults.createUnknownError(message, cause));
    }

    static MobillException createIoError(String message, Throwable cause) {
        return new MobillException(MobillResults.createNetworkError(message, cause));
    }
}
