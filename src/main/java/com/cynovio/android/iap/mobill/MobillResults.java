/*
 * Holds the predefined MobillError results and the factories for error results, all built through
 * a private builder. Every success constant has code 0 and differs only in its message, so telling
 * them apart takes the instance or the message. The failure codes are 8 for a disabled app, 9 for
 * an invalid package or an unknown error, and 1 for network errors. The constants are shared
 * static instances with no cause.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class MobillResults {

    /**
     * Cause is never set on the constants, so the builder default leaves it null.
     */
    static final MobillError RESERVATION_SUCCESS = ResultBuilder.newBuilder()
            .setCode(0)
            .setMessage("Purchase reservation was successful.")
            .build();

    static final MobillError PRODUCT_DETAILS_SUCCESS = ResultBuilder.newBuilder()
            .setCode(0)
            .setMessage("Product details query was successful.")
            .build();

    static final MobillError VERIFICATION_SUCCESS = ResultBuilder.newBuilder()
            .setCode(0)
            .setMessage("Purchase verification was successful.")
            .build();

    static final MobillError CONSUMABLE_QUERY_SUCCESS = ResultBuilder.newBuilder()
            .setCode(0)
            .setMessage("Consumable purchases query was successful.")
            .build();

    static final MobillError ACTIVATED_QUERY_SUCCESS = ResultBuilder.newBuilder()
            .setCode(0)
            .setMessage("Activated purchases query was successful.")
            .build();

    static final MobillError CONSUME_SUCCESS = ResultBuilder.newBuilder()
            .setCode(0)
            .setMessage("Purchase consumption was successful.")
            .build();

    static final MobillError STATUS_CHANGE_SUCCESS = ResultBuilder.newBuilder()
            .setCode(0)
            .setMessage("Purchase status change was successful.")
            .build();

    static final MobillError STATUS_QUERY_SUCCESS = ResultBuilder.newBuilder()
            .setCode(0)
            .setMessage("Purchase status query was successful.")
            .build();

    static final MobillError RESTORE_SUCCESS = ResultBuilder.newBuilder()
            .setCode(0)
            .setMessage("Reservation restore was successful.")
            .build();

    static final MobillError SUBSCRIPTION_STATUS_SUCCESS = ResultBuilder.newBuilder()
            .setCode(0)
            .setMessage("Subscriptions status query was successful.")
            .build();

    /**
     * The only result shown with code 8.
     */
    static final MobillError APP_DISABLED = ResultBuilder.newBuilder()
            .setCode(8)
            .setMessage("This app is disabled.")
            .build();

    /**
     * Shares code 9 with createUnknownError, so the code alone cannot separate an invalid package
     * from an unknown error.
     */
    static final MobillError INVALID_PACKAGE = ResultBuilder.newBuilder()
            .setCode(9)
            .setMessage("The package name is invalid.")
            .build();

    /**
     * Creates a new instance on every call, unlike the constants, so each result can carry its own
     * message and cause. The cause may be null.
     */
    static MobillError createUnknownError(@NonNull String message, @Nullable Throwable cause) {
        return ResultBuilder.newBuilder()
                .setCode(9)
                .setMessage(message)
                .setCause(cause)
                .build();
    }

    /**
     * Network failures get code 1, and each call returns a new instance.
     */
    static MobillError createNetworkError(@NonNull String message, @Nullable Throwable cause) {
        return ResultBuilder.newBuilder()
                .setCode(1)
                .setMessage(message)
                .setCause(cause)
                .build();
    }

    /**
     * A mutable, single-use helper: unset fields default to code 0, a null message and a null
     * cause, and build checks none of them.
     */
    private static class ResultBuilder {
        private int code;
        private String message;
        private Throwable cause;

        private ResultBuilder setCode(int code) {
            this.code = code;
            return this;
        }

        private ResultBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        private ResultBuilder setCause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        /**
         * Passes the fields straight to the MobillError constructor, which is package-private.
         */
        private MobillError build() {
            return new MobillError(code, message, cause);
        }

        /**
         * Each call returns a fresh builder, so the static initializers never share builder state.
         */
        private static ResultBuilder newBuilder() {
            return new ResultBuilder();
        }

    }

}
