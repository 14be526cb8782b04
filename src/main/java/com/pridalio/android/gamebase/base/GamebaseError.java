/*
 * Holds the SDK's integer error codes as constants, grouped by area in number ranges such as 3xxx
 * for auth, 4xxx for purchase and 69xx for UI, and the static helpers that turn them into
 * exceptions. A negative server code goes through newClientErrorCode to become one of these client
 * codes, and for two server codes the result depends on which API name made the call. The newError
 * and newErrorWithAppendMessage overloads all funnel into one five-argument builder. That builder
 * asks newErrorMessage for the text, wraps it in a GamebaseException and copies any Intent extras
 * onto it. No mutable state is kept, so the methods can be called in any order.
 */
package com.pridalio.android.gamebase.base;

import android.content.Intent;
import android.os.Bundle;

import app.util.StringUtil;
import app.validation.ErrorCheck;

/**
 * 게임베이스 에러코드와 에러메시지를 정의합니다.<br>
 * The error codes and messages of the Gamebase are defined.
 */
public class GamebaseError {

    /** @hide */ public static final int SUCCESS                            = 0;

    /** @hide */ public static final int NOT_INITIALIZED                    = 1;
    /** @hide */ public static final int NOT_LOGGED_IN                      = 2;
    /** @hide */ public static final int INVALID_PARAMETER                  = 3;
    /** @hide */ public static final int INVALID_JSON_FORMAT                = 4;
    /** @hide */ public static final int USER_PERMISSION                    = 5;
    /** @hide */ public static final int INVALID_MEMBER                     = 6;
    /** @hide */ public static final int BANNED_MEMBER                      = 7;
    /** @hide */ public static final int SAME_REQUESTOR                     = 8;
    /** @hide */ public static final int NOT_GUEST_OR_HAS_OTHERS            = 9;

    /** @hide */ public static final int NOT_SUPPORTED                      = 10;
    /** @hide */ public static final int NOT_SUPPORTED_ANDROID              = 11;
    /** @hide */ public static final int NOT_SUPPORTED_IOS                  = 12;
    /** @hide */ public static final int NOT_SUPPORTED_UNITY_EDITOR         = 13;
    /** @hide */ public static final int NOT_SUPPORTED_UNITY_STANDALONE    = 14;
    /** @hide */ public static final int NOT_SUPPORTED_UNITY_WEBGL         = 15;

    /** @hide */ public static final int ANDROID_ACTIVITY_DESTROYED        = 31;
    /** @hide */ public static final int ANDROID_ACTIVEAPP_NOT_CALLED      = 32;
    /** @hide */ public static final int ANDROID_PREFERENCES_ENCRYPTION_ERROR = 33;
    /** @hide */ public static final int IOS_GAMECENTER_DENIED             = 51;

    /** @hide */ public static final int PURCHASE_NOT_INITIALIZED           = 4001;
    /** @hide */ public static final int PURCHASE_USER_CANCELED             = 4002;
    /** @hide */ public static final int PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING = 4003;
    /** @hide */ @Deprecated public static final int PURCHASE_NOT_ENOUGH_CASH = 4004;
    /** @hide */ public static final int PURCHASE_INACTIVE_PRODUCT_ID      = 4005;
    /** @hide */ public static final int PURCHASE_NOT_EXIST_PRODUCT_ID     = 4006;
    /** @hide */ public static final int PURCHASE_LIMIT_EXCEEDED            = 4007;
    /** @hide */ public static final int PURCHASE_NOT_SUPPORTED_MARKET      = 4010;
    /** @hide */ public static final int PURCHASE_EXTERNAL_LIBRARY_ERROR    = 4201;
    /** @hide */ public static final int PURCHASE_UNKNOWN_ERROR             = 4999;

    /** @hide */ public static final int PUSH_ALREADY_IN_PROGRESS_ERROR     = 5102;
    /** @hide */ public static final int PUSH_EXTERNAL_LIBRARY_ERROR        = 5101;
    /** @hide */ public static final int PUSH_UNKNOWN_ERROR                 = 5999;

    /** @hide */ public static final int AUTH_USER_CANCELED                 = 3001;
    /** @hide */ public static final int AUTH_NOT_SUPPORTED_PROVIDER        = 3002;
    /** @hide */ public static final int AUTH_NOT_EXIST_MEMBER              = 3003;

    /** @hide */ public static final int AUTH_EXTERNAL_LIBRARY_INITIALIZATION_ERROR = 3006;

    /** @hide */ public static final int AUTH_EXTERNAL_LIBRARY_ERROR        = 3009;
    /** @hide */ public static final int AUTH_ALREADY_IN_PROGRESS_ERROR     = 3010;
    /** @hide */ public static final int AUTH_INVALID_GAMEBASE_TOKEN        = 3011;

    /** @hide */ public static final int AUTH_IDP_LOGIN_FAILED              = 3201;
    /** @hide */ public static final int AUTH_IDP_LOGIN_INVALID_IDP_INFO    = 3202;

    /** @hide */ public static final int AUTH_ADD_MAPPING_FAILED            = 3301;
    /** @hide */ public static final int AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER = 3302;
    /** @hide */ public static final int AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP = 3303;
    /** @hide */ public static final int AUTH_ADD_MAPPING_INVALID_IDP_INFO  = 3304;
    /** @hide */ public static final int AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP = 3305;
    /** @hide */ public static final int AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY  = 3311;
    /** @hide */ public static final int AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY  = 3312;
    /** @hide */ public static final int AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY = 3313;
    /** @hide */ public static final int AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP   = 3314;
    /** @hide */ public static final int AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY = 3315;

    /** @hide */ public static final int AUTH_TOKEN_LOGIN_FAILED            = 3101;
    /** @hide */ public static final int AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO = 3102;
    /** @hide */ public static final int AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP = 3103;

    /** @hide */ public static final int AUTH_LOGOUT_FAILED                 = 3501;

    /** @hide */ public static final int AUTH_REMOVE_MAPPING_FAILED         = 3401;
    /** @hide */ public static final int AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP = 3402;
    /** @hide */ public static final int AUTH_REMOVE_MAPPING_LOGGED_IN_IDP  = 3403;

    /** @hide */ public static final int AUTH_WITHDRAW_FAILED               = 3601;
    /** @hide */ public static final int AUTH_WITHDRAW_ALREADY_TEMPORARY_WITHDRAW = 3602;
    /** @hide */ public static final int AUTH_WITHDRAW_NOT_TEMPORARY_WITHDRAW = 3603;

    /** @hide */ public static final int AUTH_NOT_PLAYABLE                  = 3701;

    /** @hide */ public static final int AUTH_TRANSFERACCOUNT_EXPIRED       = 3041;
    /** @hide */ public static final int AUTH_TRANSFERACCOUNT_BLOCK         = 3042;
    /** @hide */ public static final int AUTH_TRANSFERACCOUNT_INVALID_ID    = 3043;
    /** @hide */ public static final int AUTH_TRANSFERACCOUNT_INVALID_PASSWORD = 3044;
    /** @hide */ public static final int AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION = 3045;
    /** @hide */ public static final int AUTH_TRANSFERACCOUNT_NOT_EXIST     = 3046;
    /** @hide */ public static final int AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID = 3047;
    /** @hide */ public static final int AUTH_TRANSFERACCOUNT_ALREADY_USED   = 3048;

    /** @hide */ public static final int AUTH_UNKNOWN_ERROR                 = 3999;

    /** @hide */ public static final int LAUNCHING_SERVER_ERROR             = 2001;
    /** @hide */ public static final int LAUNCHING_NOT_EXIST_CLIENT_ID      = 2002;
    /** @hide */ public static final int LAUNCHING_UNREGISTERED_APP         = 2003;
    /** @hide */ public static final int LAUNCHING_UNREGISTERED_CLIENT      = 2004;

    /** @hide */ public static final int UI_COMMUNITY_FAIL_INVALID_URL      = 6931;
    /** @hide */ public static final int UI_COMMUNITY_FAIL_ISSUE_SHORT_TERM_TICKET      = 6932;
    /** @hide */ public static final int UI_COMMUNITY_FAIL_ANDROID_DUPLICATED_VIEW       = 6933;

    /** @hide */ public static final int UI_CONTACT_FAIL_INVALID_URL        = 6911;
    /** @hide */ public static final int UI_CONTACT_FAIL_ISSUE_SHORT_TERM_TICKET      = 6912;
    /** @hide */ public static final int UI_CONTACT_FAIL_ANDROID_DUPLICATED_VIEW       = 6913;

    /** @hide */ public static final int UI_TERMS_ALREADY_IN_PROGRESS_ERROR = 6924;
    /** @hide */ public static final int UI_TERMS_ANDROID_DUPLICATED_VIEW   = 6925;
    /** @hide */ public static final int UI_TERMS_NOT_EXIST_FOR_DEVICE_COUNTRY = 6922;
    /** @hide */ public static final int UI_TERMS_NOT_EXIST_IN_CONSOLE      = 6921;
    /** @hide */ public static final int UI_TERMS_UNREGISTERED_SEQ          = 6923;

    /** @hide */ public static final int UI_IMAGE_NOTICE_TIMEOUT            = 6901;
    /** @hide */ public static final int UI_IMAGE_NOTICE_NOT_SUPPORTED_OS   = 6902;

    /** @hide */ public static final int UI_UNKNOWN_ERROR                   = 6999;

    /** @hide */ public static final int WEBVIEW_INVALID_URL                = 7001;
    /** @hide */ public static final int WEBVIEW_TIMEOUT                    = 7002;
    /** @hide */ public static final int WEBVIEW_HTTP_ERROR                 = 7003;
    /** @hide */ public static final int WEBVIEW_OPENED_NEW_BROWSER_BEFORE_CLOSE = 7004;

    /** @hide */ public static final int WEBVIEW_UNKNOWN_ERROR              = 7999;

    /** @hide */ public static final int LOGGER_NOT_INITIALIZED             = 6001;
    /** @hide */ public static final int LOGGER_EXTERNAL_LIBRARY_ERROR      = 6048;
    /** @hide */ public static final int LOGGER_UNKNOWN_ERROR               = 6049;

    /** @hide */ public static final int SOCKET_RESPONSE_TIMEOUT            = 101;
    /** @hide */ public static final int SOCKET_ERROR                       = 110;
    /** @hide */ public static final int SOCKET_UNKNOWN_ERROR               = 999;

    /** @hide */ public static final int SERVER_INTERNAL_ERROR              = 8001;
    /** @hide */ public static final int SERVER_REMOTE_SYSTEM_ERROR         = 8002;
    /** @hide */ public static final int SERVER_INVALID_RESPONSE            = 8003;
    /** @hide */ public static final int SERVER_UNKNOWN_ERROR               = 8999;

    /** @hide */ public static final int UNKNOWN_ERROR                      = 9999;

    /**
     * The result comes entirely from ErrorCheck.isSuccess. Nothing here compares the exception's
     * code with SUCCESS, so what counts as success, including for a null exception, is decided by
     * that class.
     */
    public static boolean isSuccess(GamebaseException exception) {
        // Delegating keeps the success test in one place, so callers of this class and of
        // ErrorCheck cannot disagree on it.
        return ErrorCheck.isSuccess(exception);
    }

    /** @hide */
    public static int newClientErrorCode(int serverErrorCode, String methodName) {
        // Converts a server error code to a client error code; some codes depend on the calling API.
        int errorCode = 8999;
        // Every branch, default included, assigns errorCode, so the 8999 seed, which equals
        // SERVER_UNKNOWN_ERROR, is always overwritten. Cases compare exact int values: an unlisted
        // server code such as -4000007 falls to default even though its neighbours map to
        // INVALID_PARAMETER.
        switch (serverErrorCode)
        {
            // Both server codes collapse to INVALID_JSON_FORMAT (4) whatever methodName is, so
            // callers cannot tell them apart afterwards.
            case -4150101:
            case -4000201:
                errorCode = GamebaseError.INVALID_JSON_FORMAT;
                break;

            // Thirteen server codes from several sub-ranges all become INVALID_PARAMETER (3). For
            // example, -4010202 yields 3 and the message "Invalid parameter".
            case -4000001:
            case -4000002:
            case -4000003:
            case -4000004:
            case -4000005:
            case -4000006:
            case -4040201:
            case -4010001:
            case -4010002:
            case -4010004:
            case -4010202:
            case -4000202:
            case -4000401:
                errorCode = GamebaseError.INVALID_PARAMETER;
                break;

            // Only these two server codes produce the generic NOT_SUPPORTED (10). The
            // platform-specific NOT_SUPPORTED_* constants (11 to 15) are not produced by this
            // switch.
            case -4040202:
            case -4040101:
                errorCode = GamebaseError.NOT_SUPPORTED;
                break;

            // These token failures map to AUTH_INVALID_GAMEBASE_TOKEN (3011), whose message tells
            // the user they were logged out. -4010203 can also reach it, through the branch below.
            case -4010101:
            case -4010003:
                errorCode = GamebaseError.AUTH_INVALID_GAMEBASE_TOKEN;
                break;
            // This is the first of two server codes whose mapping reads methodName. The call is
            // made on methodName itself, so methodName must be non-null here or a
            // NullPointerException is thrown.
            case -4010203:
                // The comparison ignores case: "TokenLogin" or "TOKENLOGIN" both give
                // AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO (3102), while any other name, e.g.
                // "idPLogin", gives 3011.
                if (methodName.equalsIgnoreCase("tokenLogin")) {
                    errorCode = GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
                } else {
                    errorCode = GamebaseError.AUTH_INVALID_GAMEBASE_TOKEN;
                }
                break;

            // Twelve server codes collapse into SERVER_INTERNAL_ERROR (8001). That includes
            // -4000920 to -4000924, which sit in the 4xxxxxx range rather than the 5xxxxxx range
            // of the others.
            case -4000920:
            case -4000921:
            case -4000922:
            case -4000923:
            case -4000924:
            case -5000202:
            case -5000101:
            case -5000001:
            case -5040202:
            case -5040201:
            case -5110920:
            case -5110201:
                errorCode = GamebaseError.SERVER_INTERNAL_ERROR;
                break;

            // -5100201 is the only server code that yields LAUNCHING_SERVER_ERROR (2001). Other
            // 5xxxxxx server codes map to 8001 above or 8002 below.
            case -5100201:
                errorCode = GamebaseError.LAUNCHING_SERVER_ERROR;
                break;
            // -5000002 is kept apart from its neighbour -5000001, which maps to 8001. It gets
            // SERVER_REMOTE_SYSTEM_ERROR (8002) and its own message.
            case -5000002:
                errorCode = GamebaseError.SERVER_REMOTE_SYSTEM_ERROR;
                break;
            // The three -40403xx codes map one-to-one onto the launching codes 2002, 2003 and
            // 2004, in the same order.
            case -4040301:
                errorCode = GamebaseError.LAUNCHING_NOT_EXIST_CLIENT_ID;
                break;
            case -4040302:
                errorCode = GamebaseError.LAUNCHING_UNREGISTERED_APP;
                break;
            case -4040303:
                errorCode = GamebaseError.LAUNCHING_UNREGISTERED_CLIENT;
                break;

            // 약관 관련 Server Error
            case -4001108:
                // The terms-related server codes map into the UI_TERMS_* range (692x). -4001108
                // gives 6921, "not registered on the console".
                errorCode = GamebaseError.UI_TERMS_NOT_EXIST_IN_CONSOLE;
                break;
            case -4001110:
                // -4001110 gives 6922. Its message is specific to the device country code, so it
                // must stay distinct from 6921.
                errorCode = GamebaseError.UI_TERMS_NOT_EXIST_FOR_DEVICE_COUNTRY;
                break;
            case -4001106:
                // -4001106 gives UI_TERMS_UNREGISTERED_SEQ (6923).
                errorCode = GamebaseError.UI_TERMS_UNREGISTERED_SEQ;
                break;

            // This server code becomes AUTH_WITHDRAW_FAILED without looking at methodName. The
            // same client code is reached through -4000404 only when methodName is "withdraw".
            case -4100401:
                errorCode = GamebaseError.AUTH_WITHDRAW_FAILED;
                break;
            // Server codes from here to -4000925 go to the AUTH_TRANSFERACCOUNT_* family (304x).
            // For example, -4000901 gives 3042, the message about blocking after repeated invalid
            // id and password attempts.
            case -4000901:
                errorCode = GamebaseError.AUTH_TRANSFERACCOUNT_BLOCK;
                break;
            case -4040920:
                errorCode = GamebaseError.AUTH_TRANSFERACCOUNT_INVALID_ID;
                break;
            case -4000927:
                errorCode = GamebaseError.AUTH_TRANSFERACCOUNT_INVALID_PASSWORD;
                break;
            // -4100402 and -4100403 sit next to the forcing-key codes -4100404 and -4100405, but
            // they map to the transfer-account family instead.
            case -4100402:
                errorCode = GamebaseError.AUTH_TRANSFERACCOUNT_ALREADY_USED;
                break;
            case -4100403:
                errorCode = GamebaseError.AUTH_TRANSFERACCOUNT_EXPIRED;
                break;
            // -4100405, -4100404 and -4040404 give the forcibly-mapping key errors 3313, 3312 and
            // 3311, each with its own forcingMappingKey message.
            case -4100405:
                errorCode = GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY;
                break;
            case -4100404:
                errorCode = GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY;
                break;
            case -4040404:
                errorCode = GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY;
                break;
            // -4040403 and -4040401 differ by two: the first gives AUTH_TRANSFERACCOUNT_NOT_EXIST
            // (3046), the second AUTH_NOT_EXIST_MEMBER (3003).
            case -4040403:
                errorCode = GamebaseError.AUTH_TRANSFERACCOUNT_NOT_EXIST;
                break;
            case -4040401:
                errorCode = GamebaseError.AUTH_NOT_EXIST_MEMBER;
                break;
            case -4040901:
                errorCode = GamebaseError.AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION;
                break;
            case -4000925:
                errorCode = GamebaseError.AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID;
                break;
            // These two temporary-withdrawal codes give 3602 and 3603. Note the inverse pairing:
            // -4130404 means already applied, -4130402 means never applied.
            case -4130404:
                errorCode = GamebaseError.AUTH_WITHDRAW_ALREADY_TEMPORARY_WITHDRAW;
                break;
            case -4130402:
                errorCode = GamebaseError.AUTH_WITHDRAW_NOT_TEMPORARY_WITHDRAW;
                break;
            // NOT_GUEST_OR_HAS_OTHERS (9) has no case in newErrorMessage, so an exception built
            // from this result carries the default "Unknown error" text.
            case -4120404:
                errorCode = GamebaseError.NOT_GUEST_OR_HAS_OTHERS;
                break;
            // The -41204xx group maps into the add-mapping family: 3305, 3302 and 3303.
            case -4120405:
                errorCode = GamebaseError.AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP;
                break;
            case -4120401:
                errorCode = GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER;
                break;
            case -4120402:
                errorCode = GamebaseError.AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP;
                break;
            // -4060401 and -4050201 give the two remove-mapping refusals, 3402 and 3403.
            case -4060401:
                errorCode = GamebaseError.AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP;
                break;
            case -4050201:
                errorCode = GamebaseError.AUTH_REMOVE_MAPPING_LOGGED_IN_IDP;
                break;
            // SAME_REQUESTOR (8) also has no case in newErrorMessage, so its message falls back to
            // "Unknown error".
            case -4000409:
                errorCode = GamebaseError.SAME_REQUESTOR;
                break;
            // -4000411 and -4000410 give the forcibly-mapping mismatch codes, 3315 for authKey and
            // 3314 for idP.
            case -4000411:
                errorCode = GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY;
                break;
            case -4000410:
                errorCode = GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP;
                break;

            // Three server codes each feed INVALID_MEMBER (6). Their neighbours -4010205, -4000405
            // and -4000406 feed BANNED_MEMBER (7).
            case -4010204:
            case -4000402:
            case -4000403:
                errorCode = GamebaseError.INVALID_MEMBER;
                break;
            case -4010205:
            case -4000405:
            case -4000406:
                errorCode = GamebaseError.BANNED_MEMBER;
                break;

            // Purchase Related Error
            case -4001001:
                // Purchase server codes reach only these two purchase client codes, 4005 and 4006.
                // The other 4xxx constants do not come from this method.
                errorCode = GamebaseError.PURCHASE_INACTIVE_PRODUCT_ID;
                break;
            case -4041001:
                errorCode = GamebaseError.PURCHASE_NOT_EXIST_PRODUCT_ID;
                break;

            // The most overloaded server code. methodName is compared case-insensitively against
            // six API names in turn and the first match wins. methodName must be non-null here
            // too. For example, "removeMapping" gives 3401 "Remove mapping failed", and an
            // unrecognised name such as "getUser" gives AUTH_UNKNOWN_ERROR (3999).
            case -4000404:
                if (methodName.equalsIgnoreCase("tokenLogin")) {
                    errorCode = GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO;
                } else if (methodName.equalsIgnoreCase("idPLogin")) {
                    errorCode = GamebaseError.AUTH_IDP_LOGIN_FAILED;
                } else if (methodName.equalsIgnoreCase("addMapping")) {
                    errorCode = GamebaseError.AUTH_ADD_MAPPING_FAILED;
                } else if (methodName.equalsIgnoreCase("removeMapping")) {
                    errorCode = GamebaseError.AUTH_REMOVE_MAPPING_FAILED;
                } else if (methodName.equalsIgnoreCase("withdraw")) {
                    errorCode = GamebaseError.AUTH_WITHDRAW_FAILED;
                } else if (methodName.equalsIgnoreCase("logout")) {
                    errorCode = GamebaseError.AUTH_LOGOUT_FAILED;
                } else {
                    errorCode = GamebaseError.AUTH_UNKNOWN_ERROR;
                }
                break;
            // Any server code not listed, including positive values and zero, becomes
            // SERVER_UNKNOWN_ERROR (8999), the same value as the initial seed.
            default:
                errorCode = GamebaseError.SERVER_UNKNOWN_ERROR;
                break;
        }

        // The return value is always one of this class's constants, never the raw server code.
        return errorCode;
    }

    /**
     * The simplest entry point: no appended text, no Intent and no cause. All six public overloads
     * end in the five-argument newErrorWithAppendMessage, so message building and extra copying
     * stay identical for every caller.
     */
    public static GamebaseException newError(String methodName, int errorCode) {
        return newErrorWithAppendMessage(methodName, errorCode, null, null, null);
    }

    /**
     * Adds only appendMessage. A null or empty appendMessage leaves the message exactly as
     * newErrorMessage returns it.
     */
    public static GamebaseException newErrorWithAppendMessage(String methodName, int errorCode, String appendMessage) {
        return newErrorWithAppendMessage(methodName, errorCode, appendMessage, null, null);
    }

    /**
     * Adds only the Intent. Its extras are copied onto the exception, but its other contents, such
     * as the action, are not.
     */
    public static GamebaseException newError(String methodName, int errorCode, Intent data) {
        return newErrorWithAppendMessage(methodName, errorCode, null, data, null);
    }

    /**
     * Combines appended text and Intent extras and passes a null cause.
     */
    public static GamebaseException newErrorWithAppendMessage(String methodName, int errorCode, String appendMessage, Intent data) {
        return newErrorWithAppendMessage(methodName, errorCode, appendMessage, data, null);
    }

    /**
     * Reaches the five-argument builder in two hops, through the four-argument Throwable overload
     * below with a null appendMessage.
     */
    public static GamebaseException newError(String methodName, int errorCode, Throwable throwable) {
        return newErrorWithAppendMessage(methodName, errorCode, null, throwable);
    }

    /**
     * Passes a null Intent, so the extras-copying block is skipped and only the text and the cause
     * are set.
     */
    public static GamebaseException newErrorWithAppendMessage(String methodName, int errorCode, String appendMessage, Throwable throwable) {
        return newErrorWithAppendMessage(methodName, errorCode, appendMessage, null, throwable);
    }

    /** @hide */
    public static GamebaseException newErrorWithAppendMessage(String methodName, int errorCode, String appendMessage, Intent data, Throwable throwable) {
        // The text depends only on errorCode. An unmapped code such as SAME_REQUESTOR or
        // ANDROID_ACTIVITY_DESTROYED gets "Unknown error".
        String message = newErrorMessage(errorCode);
        // The suffix is added only when StringUtil.isEmptyOrNull is false. For example, code 3
        // with "userId" gives "Invalid parameter (userId)".
        if (!StringUtil.isEmptyOrNull(appendMessage)) {
            message += " (" + appendMessage + ")";
        }
        // The exception is created before the extras are copied, because putExtra needs the
        // instance. methodName and throwable are passed through unchanged.
        GamebaseException cause = new GamebaseException(methodName, errorCode, message, throwable);

        // Any exception thrown while reading the Intent or copying extras is caught and dropped.
        // Extras copied before the failure remain, and the method still returns the exception.
        try {
            // A null Intent or an Intent without extras leaves the exception with none. The two
            // null checks avoid dereferencing either.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Each key is copied with its untyped Bundle value, so a later key cannot
                    // collide with an earlier one, as keys in a Bundle are unique.
                    for (String key : bundle.keySet()) {
                        cause.putExtra(key, bundle.get(key));
                    }
                }
            }

        } catch (Exception e) {}

        // The result is always non-null, whatever the Intent contained.
        return cause;
    }

    /** @hide */
    public static String newErrorMessage(int errorCode) {
        // Maps a client code to English text. It covers only some of the constants, so codes such
        // as SAME_REQUESTOR, NOT_GUEST_OR_HAS_OTHERS, NOT_SUPPORTED_ANDROID or
        // ANDROID_ACTIVITY_DESTROYED get the default text.
        String message;
        // Case order does not affect the result: default runs only when no label matches, even
        // though it comes first. Java rejects duplicate case labels, so a new constant whose value
        // is already handled here will not compile.
        switch (errorCode) {
            // "Unknown error" differs from the texts for UNKNOWN_ERROR-style codes that have
            // cases, such as "Auth unknown error". Note that UNKNOWN_ERROR (9999) itself has no
            // case and also ends up here.
            default:
                message = "Unknown error";
                break;

            case GamebaseError.NOT_INITIALIZED:
                message = "The Gamebase SDK must be initialized";
                break;
            case GamebaseError.NOT_LOGGED_IN:
                message = "Call this API after log in";
                break;
            case GamebaseError.INVALID_PARAMETER:
                message = "Invalid parameter";
                break;
            case GamebaseError.INVALID_JSON_FORMAT:
                message = "Invalid JSON format";
                break;
            case GamebaseError.USER_PERMISSION:
                message = "Permission error";
                break;
            case GamebaseError.INVALID_MEMBER:
                message = "This user is invalid";
                break;
            case GamebaseError.BANNED_MEMBER:
                message = "This user is banned";
                break;

            case GamebaseError.NOT_SUPPORTED:
                message = "Not supported";
                break;

            // AUTH_USER_CANCELED and PURCHASE_USER_CANCELED have different texts, "User cancel"
            // and "User canceled purchase".
            case GamebaseError.AUTH_USER_CANCELED:
                message = "User cancel";
                break;
            case GamebaseError.AUTH_NOT_SUPPORTED_PROVIDER:
                message = "Not supported provider";
                break;
            case GamebaseError.AUTH_NOT_EXIST_MEMBER:
                message = "Not exist member";
                break;

            case GamebaseError.AUTH_EXTERNAL_LIBRARY_INITIALIZATION_ERROR:
                message = "Failed to initialize external library.";
                break;

            case GamebaseError.AUTH_INVALID_GAMEBASE_TOKEN:
                message = "You have been logged out because your Gamebase Access Token is not valid. Please try logging in again.";
                break;

            // This text is shared with AUTH_TOKEN_LOGIN_FAILED, so callers that need to tell the
            // two apart must compare the codes, not the messages.
            case GamebaseError.AUTH_IDP_LOGIN_FAILED:
                message = "Login failed";
                break;
            // Two labels share one body, so both IDP-info codes (3202 and 3304) produce "Invalid
            // IDP information".
            case GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO:
            case GamebaseError.AUTH_ADD_MAPPING_INVALID_IDP_INFO:
                message = "Invalid IDP information";
                break;

            case GamebaseError.AUTH_ADD_MAPPING_FAILED:
                message = "Mapping failed";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_ALREADY_MAPPED_TO_OTHER_MEMBER:
                message = "Already mapped to other member";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_ALREADY_HAS_SAME_IDP:
                message = "Already has same IDP";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_CANNOT_ADD_GUEST_IDP:
                message = "Mapping with guest IdP is unavailable";
                break;
            // The five forcibly-mapping codes (3311 to 3315) each get a distinct text. These are
            // the targets of the -4040404, -4100404, -4100405, -4000410 and -4000411 server codes.
            case GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_NOT_EXIST_KEY:
                message = "The forcingMappingKey does not exist.";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_ALREADY_USED_KEY:
                message = "This forcingMappingKey was already used.";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_EXPIRED_KEY:
                message = "This forcingMappingKey has expired.";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_IDP:
                message = "Failed as trying to mapping with different idP.";
                break;
            case GamebaseError.AUTH_ADD_MAPPING_FORCIBLY_DIFFERENT_AUTHKEY:
                message = "Failed as trying to mapping with different authKey(account).";
                break;

            case GamebaseError.AUTH_TOKEN_LOGIN_FAILED:
                message = "Login failed";
                break;
            case GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO:
                message = "Invalid token info";
                break;
            case GamebaseError.AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP:
                message = "Invalid last logged in provider";
                break;

            // AUTH_LOGOUT_FAILED is reached from the server only through -4000404 when methodName
            // is "logout".
            case GamebaseError.AUTH_LOGOUT_FAILED:
                message = "Logout failed";
                break;

            case GamebaseError.AUTH_REMOVE_MAPPING_FAILED:
                message = "Remove mapping failed";
                break;
            case GamebaseError.AUTH_REMOVE_MAPPING_LAST_MAPPED_IDP:
                message = "Remove mapping failed because this provider is last mapped IDP";
                break;
            case GamebaseError.AUTH_REMOVE_MAPPING_LOGGED_IN_IDP:
                message = "Currently logged-in provider can not be remove mapping";
                break;

            // This text is identical to the one shared by the purchase and push external-library
            // codes below, so the message alone does not reveal which area failed.
            case GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR:
                message = "External library error";
                break;
            case GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR:
                message = "Previous authentication process is not finished yet.";
                break;
            // This is the target both of -4100401 and of -4000404 when methodName is "withdraw".
            case GamebaseError.AUTH_WITHDRAW_FAILED:
                message = "Withdraw failed";
                break;
            case GamebaseError.AUTH_WITHDRAW_ALREADY_TEMPORARY_WITHDRAW:
                message = "You are already applying for withdrawal.";
                break;
            case GamebaseError.AUTH_WITHDRAW_NOT_TEMPORARY_WITHDRAW:
                message = "You have never asked withdraw.";
                break;
            // The transfer-account texts run from here to "already used". Each of the eight
            // AUTH_TRANSFERACCOUNT_* constants has exactly one case.
            case GamebaseError.AUTH_TRANSFERACCOUNT_CONSOLE_NO_CONDITION:
                message = "The transfer account configuration is not set in TOAST console.";
                break;
            case GamebaseError.AUTH_TRANSFERACCOUNT_EXPIRED:
                message = "The transfer account has expired.";
                break;
            case GamebaseError.AUTH_TRANSFERACCOUNT_NOT_EXIST:
                message = "There does not exist issued transfer account. Please issue it first.";
                break;
            case GamebaseError.AUTH_TRANSFERACCOUNT_BLOCK:
                message = "The transfer account has been blocked due to multiple trials of invalid id and password.";
                break;
            case GamebaseError.AUTH_TRANSFERACCOUNT_INVALID_ID:
                message = "Invalid ID";
                break;
            case GamebaseError.AUTH_TRANSFERACCOUNT_INVALID_PASSWORD:
                message = "Invalid Password";
                break;
            case GamebaseError.AUTH_TRANSFERACCOUNT_ALREADY_EXIST_ID:
                message = "Transfer Account already exists.";
                break;
            case GamebaseError.AUTH_TRANSFERACCOUNT_ALREADY_USED:
                message = "This transfer account was already used.";
                break;
            case GamebaseError.AUTH_NOT_PLAYABLE:
                message = "Not playable";
                break;
            case GamebaseError.AUTH_UNKNOWN_ERROR:
                message = "Auth unknown error";
                break;

            case GamebaseError.PURCHASE_NOT_INITIALIZED:
                message = "Purchase not initialized";
                break;
            case GamebaseError.PURCHASE_USER_CANCELED:
                message = "User canceled purchase";
                break;
            case GamebaseError.PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING:
                message = "Not finished previous purchasing yet";
                break;
            // The deprecated PURCHASE_NOT_ENOUGH_CASH constant still has its own text, so code
            // that passes 4004 keeps a specific message.
            case GamebaseError.PURCHASE_NOT_ENOUGH_CASH:
                message = "Not enough cash";
                break;
            case GamebaseError.PURCHASE_INACTIVE_PRODUCT_ID:
                message = "GamebaseProductID is not activated.";
                break;
            case GamebaseError.PURCHASE_NOT_EXIST_PRODUCT_ID:
                message = "GamebaseProductID is not exist.";
                break;
            case GamebaseError.PURCHASE_LIMIT_EXCEEDED:
                message = "Purchase limit exceeded.";
                break;
            case GamebaseError.PURCHASE_NOT_SUPPORTED_MARKET:
                message = "Store code is invalid";
                break;

            // Two labels share one body: PURCHASE_EXTERNAL_LIBRARY_ERROR (4201) and
            // PUSH_EXTERNAL_LIBRARY_ERROR (5101).
            case GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR:
            case GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR:
                message = "External library error";
                break;

            case GamebaseError.PURCHASE_UNKNOWN_ERROR:
                message = "Purchase unknown error";
                break;

            // PUSH_ALREADY_IN_PROGRESS_ERROR (5102) is numerically above
            // PUSH_EXTERNAL_LIBRARY_ERROR (5101), even though it is declared first among the push
            // constants.
            case GamebaseError.PUSH_ALREADY_IN_PROGRESS_ERROR:
                message = "Push API is already in progress";
                break;

            case GamebaseError.PUSH_UNKNOWN_ERROR:
                message = "Push unknown error";
                break;

            // These four texts match the client codes that newClientErrorCode gives for -5100201
            // and the -40403xx server codes.
            case GamebaseError.LAUNCHING_SERVER_ERROR:
                message = "Launching server error";
                break;
            case GamebaseError.LAUNCHING_NOT_EXIST_CLIENT_ID:
                message = "The client ID does not exist.";
                break;
            case GamebaseError.LAUNCHING_UNREGISTERED_APP:
                message = "This app is not registered.";
                break;
            case GamebaseError.LAUNCHING_UNREGISTERED_CLIENT:
                message = "This client is not registered.";
                break;

            case GamebaseError.UI_COMMUNITY_FAIL_INVALID_URL:
                message = "Community URL generation failed.";
                break;
            // Community and contact ticket failures (6932 and 6912) share the text "Failed to
            // create ShortTermTicket."
            case GamebaseError.UI_COMMUNITY_FAIL_ISSUE_SHORT_TERM_TICKET:
            case GamebaseError.UI_CONTACT_FAIL_ISSUE_SHORT_TERM_TICKET:
                message = "Failed to create ShortTermTicket.";
                break;
            case GamebaseError.UI_COMMUNITY_FAIL_ANDROID_DUPLICATED_VIEW:
                message = "Gamebase community is already open.";
                break;
            case GamebaseError.UI_CONTACT_FAIL_INVALID_URL:
                message = "Service center URL generation failed.";
                break;
            case GamebaseError.UI_CONTACT_FAIL_ANDROID_DUPLICATED_VIEW:
                message = "Service center is already open.";
                break;
            // Every UI_TERMS_* constant (6921 to 6925) has its own case here. The three
            // server-mapped ones come from the -40011xx codes.
            case GamebaseError.UI_TERMS_ALREADY_IN_PROGRESS_ERROR:
                message = "Terms API is already in progress";
                break;
            case GamebaseError.UI_TERMS_ANDROID_DUPLICATED_VIEW:
                message = "The terms and conditions web view is already open.";
                break;
            case GamebaseError.UI_TERMS_NOT_EXIST_FOR_DEVICE_COUNTRY:
                message = "The terms and conditions information corresponding to the device country code is not registered on the console.";
                break;
            case GamebaseError.UI_TERMS_NOT_EXIST_IN_CONSOLE:
                message = "The terms and conditions information is not registered on the console.";
                break;
            case GamebaseError.UI_TERMS_UNREGISTERED_SEQ:
                message = "The unregistered terms Seq value.";
                break;

            // The two image-notice codes (6901 and 6902) are not produced by newClientErrorCode,
            // only passed in directly by callers.
            case GamebaseError.UI_IMAGE_NOTICE_TIMEOUT:
                message = "Timeout occurred while displaying image notices.";
                break;
            case GamebaseError.UI_IMAGE_NOTICE_NOT_SUPPORTED_OS:
                message = "Rolling type image notice is not supported on devices with OS version <= 19.";
                break;

            case GamebaseError.UI_UNKNOWN_ERROR:
                message = "UI unknown error";
                break;

            // All five WEBVIEW_* codes (7001 to 7004 and 7999) have cases, each with a distinct
            // sentence.
            case GamebaseError.WEBVIEW_INVALID_URL:
                message = "The url is invalid. Please check it first.";
                break;
            case GamebaseError.WEBVIEW_TIMEOUT:
                message = "Timeout occurred while displaying web view.";
                break;
            case GamebaseError.WEBVIEW_HTTP_ERROR:
                message = "Display of the webview failed due to an HTTP error.";
                break;
            case GamebaseError.WEBVIEW_OPENED_NEW_BROWSER_BEFORE_CLOSE:
                message = "A new webview is opened before closing the browser type webview.";
                break;

            case GamebaseError.WEBVIEW_UNKNOWN_ERROR:
                message = "Web view unknown error.";
                break;

            // LOGGER_NOT_INITIALIZED (6001) has its own text, separate from the general
            // NOT_INITIALIZED (1) and from PURCHASE_NOT_INITIALIZED (4001).
            case GamebaseError.LOGGER_NOT_INITIALIZED:
                message = "Logger not initialized.";
                break;

            case GamebaseError.LOGGER_UNKNOWN_ERROR:
                message = "Logger unknown error";
                break;

            case GamebaseError.LOGGER_EXTERNAL_LIBRARY_ERROR:
                message = "Logger external library error";
                break;

            // The socket codes 101, 110 and 999 fall below the 1000-range groups, and each gets
            // its own text.
            case GamebaseError.SOCKET_RESPONSE_TIMEOUT:
                message = "Socket response timeout";
                break;
            case GamebaseError.SOCKET_ERROR:
                message = "Socket error";
                break;
            case GamebaseError.SOCKET_UNKNOWN_ERROR:
                message = "Socket unknown error";
                break;

            // These three texts match the results newClientErrorCode gives for server-side
            // failures: 8001, 8002 and the 8999 default.
            case GamebaseError.SERVER_INTERNAL_ERROR:
                message = "Gamebase Server internal error";
                break;
            case GamebaseError.SERVER_REMOTE_SYSTEM_ERROR:
                message = "Gamebase Server remote system error";
                break;
            case GamebaseError.SERVER_UNKNOWN_ERROR:
                message = "Gamebase Server unknown error";
                break;
        }

        // Every branch assigns a string literal, so the result is never null or empty, and
        // newErrorWithAppendMessage can append to it directly.
        return message;
    }

}
