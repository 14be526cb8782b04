/*
 * Parses a server response JSON into immutable fields and turns a failed response into an
 * exception. The constructor requires the header's isSuccessful, resultCode and resultMessage and
 * throws JSONException without them. traceError, authPolicy, transactionId, serverPush, result,
 * popup, transfer and solvaLixWeb are optional and stay null when absent or malformed, while
 * errorExtras becomes an empty object. Callers read the fields through getters, and
 * toGamebaseExceptionWithCause builds a client error around the server's result, with extras drawn
 * from transactionId, trackingTime and the object-valued entries of errorExtras.
 */
package gamebase.websocket;

import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.util.ErrorJson;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    /**
     * These are the serverPush defaults: an absent or incomplete push leaves every flag at
     * DEFAULT_DISABLED, and only a complete one sets serverPushPresent to DEFAULT_ENABLED.
     */
    public static final boolean DEFAULT_ENABLED = true;

    public static final boolean DEFAULT_DISABLED = false;

    public static final String RESULT_KEY = "result";

    public static final String THROW_POINT = "throwPoint";

    public static final String RESULT_CODE = "resultCode";

    public static final String RESULT_MESSAGE = "resultMessage";

    public static final String TRACKING_TIME = "trackingTime";

    public static final String POPUP_KEY = "popup";

    public static final String AUTH_POLICY_KEY = "authPolicy";

    public static final String RESET_LAST_LOGGED_IN_PROVIDER_KEY = "resetLastLoggedInProvider";

    public static final String RESET_AUTH_TOKEN_KEY = "resetAuthToken";

    public static final String TRACE_ERROR_KEY = "traceError";

    /**
     * Kept unparsed so getJson and toString return the exact input, which the error path parses
     * again for its report context.
     */
    private final String rawJson;

    private final boolean successful;

    private final int resultCode;

    private final String resultMessage;

    private final String result;

    private final Map<String, Object> transfer;

    private final Map<String, Object> traceError;

    private final Map<String, Object> popupMap;

    private final Map<String, Object> authPolicy;

    private final String transactionId;

    private final boolean serverPushPresent;

    private final String serverPushType;

    private final String serverPushVersion;

    private final String serverPushStamp;

    private final boolean disconnect;

    private final boolean stopHeartbeat;

    private final boolean serverPopup;

    private final boolean logout;

    private final String solvaLixWeb;

    private final JSONObject errorExtras;

    public ApiResponse(String rawJson) throws JSONException {
        JSONObject apiResponse = new JSONObject(rawJson);
        JSONObject header = apiResponse.getJSONObject("header");

        // These three header reads have no try, so a missing or wrongly typed field makes the
        // whole constructor throw JSONException.
        successful = header.getBoolean("isSuccessful");
        resultCode = header.getInt(RESULT_CODE);
        resultMessage = header.getString(RESULT_MESSAGE);

        Map<String, Object> traceErrorMap = null;
        try {
            // Any Exception is caught, so a traceError that is absent or not an object leaves the
            // map null, which toGamebaseExceptionWithCause then treats as missing.
            traceErrorMap = JsonUtil.toMap(header.getJSONObject(TRACE_ERROR_KEY));
        } catch (Exception e) {
            // because it is Optional
        }
        traceError = traceErrorMap;

        Map<String, Object> authPolicyMap = null;
        try {
            authPolicyMap = JsonUtil.toMap(header.getJSONObject(AUTH_POLICY_KEY));
        } catch (Exception e) {
            // because it is Optional
        }
        this.authPolicy = authPolicyMap;
        this.rawJson = rawJson;

        String transactionId = null;
        try {
            // When this is absent, transactionId stays null and the error extras later carry a
            // null transactionId.
            transactionId = header.getString("transactionId");
        } catch (JSONException e) {
            // because it is Optional
        }
        this.transactionId = transactionId;

        String serverPushType = null;
        String serverPushVersion = null;
        String serverPushStamp = null;
        boolean disconnect = DEFAULT_DISABLED;
        boolean stopHeartbeat = DEFAULT_DISABLED;
        boolean popup = DEFAULT_DISABLED;
        boolean logout = DEFAULT_DISABLED;
        boolean serverPushPresent = DEFAULT_DISABLED;
        try {
            // All seven serverPush fields must be present. The first missing one jumps to the
            // catch, which resets the values read so far, so a partial push never shows as
            // present.
            JSONObject serverPush = header.getJSONObject("serverPush");
            serverPushType = serverPush.getString("type");
            serverPushVersion = serverPush.getString("version");
            serverPushStamp = serverPush.getString("stamp");
            disconnect = serverPush.getBoolean("disconnect");
            stopHeartbeat = serverPush.getBoolean("stopHeartbeat");
            popup = serverPush.getBoolean("popup");
            logout = serverPush.getBoolean("logout");
            serverPushPresent = DEFAULT_ENABLED;
        } catch (JSONException e) {
            // because it is Optional; an incomplete serverPush is discarded as a whole
            serverPushType = null;
            serverPushVersion = null;
            serverPushStamp = null;
            disconnect = DEFAULT_DISABLED;
            stopHeartbeat = DEFAULT_DISABLED;
            popup = DEFAULT_DISABLED;
            logout = DEFAULT_DISABLED;
        } finally {
            // The finally block is the one place each final serverPush field is assigned, so both
            // the complete path and the discarded path set them exactly once.
            this.serverPushType = serverPushType;
            this.serverPushVersion = serverPushVersion;
            this.serverPushStamp = serverPushStamp;
            this.disconnect = disconnect;
            this.stopHeartbeat = stopHeartbeat;
            this.serverPopup = popup;
            this.logout = logout;
            this.serverPushPresent = serverPushPresent;
        }

        String result = null;
        try {
            result = apiResponse.getString(RESULT_KEY);
        } catch (Exception e) {
            // because it is Optional
        }
        this.result = result;

        Map<String, Object> popupMap = null;
        try {
            popupMap = JsonUtil.toMap(apiResponse.getJSONObject(POPUP_KEY));
        } catch (Exception e) {
            // because it is Optional
        }
        this.popupMap = popupMap;

        Map<String, Object> transferMap = null;
        try {
            transferMap = JsonUtil.toMap(apiResponse.getJSONObject("transfer"));
        } catch (Exception e) {
            // because it is Optional
        }
        this.transfer = transferMap;

        String solvaLixWeb = null;
        try {
            solvaLixWeb = apiResponse.getString("solvaLixWeb");
        } catch (Exception e) {
            // because of Optional
        }
        this.solvaLixWeb = solvaLixWeb;

        JSONObject errorExtras = null;
        try {
            errorExtras = apiResponse.getJSONObject("errorExtras");
        } catch (Exception e) {
            // because of Optional
        }

        // After this, errorExtras is never null, so toGamebaseExceptionWithCause can walk its keys
        // without a null check.
        if (errorExtras == null) {
            errorExtras = new JSONObject();
        }

        this.errorExtras = errorExtras;
    }

    private JSONObject getErrorExtras() {
        return errorExtras;
    }

    public GamebaseException toGamebaseException(String domain, String payload) {
        return toGamebaseExceptionWithCause(domain, payload, null);
    }

    /**
     * Returns a client exception whose cause is a server exception carrying throwPoint, resultCode
     * and resultMessage. The given cause, if any, sits under the server exception and is also
     * added to the report context.
     */
    public GamebaseException toGamebaseExceptionWithCause(String domain, String payload, Throwable cause) {
        String throwPoint;
        try {
            // A null traceError, or one without throwPoint, throws here and takes the fallback.
            throwPoint = (String) getTraceError().get(THROW_POINT);
        } catch (Exception e) {
            // A throwPoint value that is not a String also fails the cast and lands here. The
            // report context is the raw response parsed again, or an empty object when that parse
            // fails.
            JSONObject context;
            try {
                context = new JSONObject(this.toString());
            } catch (JSONException ex) {
                context = new JSONObject();
            }

            if (cause != null) {
                try {
                    context.put("WebSocketResponse.newClientError.cause", ErrorJson.toJsonString(cause));
                } catch (Exception ignored) {
                    // no op
                }
            }

            String message = String.format("'%s' key is not exist in websocket response.", TRACE_ERROR_KEY);
            // A missing traceError is reported as code 8999 with the caught exception as its
            // cause. It is only logged, and the method still goes on to return a client error.
            GamebaseException error = GamebaseError.newError("Gamebase Server",
                    8999, new IllegalArgumentException(message, e));

            GamebaseInternalReportKt.logReport("WebSocketResponse", "TraceErrorNotExist", error, context);

            // This fixed throwPoint marks the server exception so that a missing traceError stays
            // visible to callers.
            throwPoint = "TraceErrorNotExist";
        }

        // newClientErrorCode receives an empty payload instead of null.
        if (payload == null) {
            payload = "";
        }

        GamebaseException server = new GamebaseException(throwPoint, getResultCode(), getResultMessage(), cause);
        GamebaseException client = GamebaseError.newError(domain,
                GamebaseError.newClientErrorCode(getResultCode(), payload), server);

        Map<String, Object> extras = new HashMap<>();
        extras.put("transactionId", getTransactionId());

        // trackingTime falls back to the current time when errorExtras lacks the key or holds a
        // value that is not a Long. For example, a string "123" fails the cast, while a Long 1500
        // is used as is and stored as the string "1500".
        long trackingTime = System.currentTimeMillis();
        try {
            trackingTime = (long) getErrorExtras().get(TRACKING_TIME);
        } catch (Exception e) {
            // do nothing
        }
        extras.put(TRACKING_TIME, trackingTime + "");

        // Only entries whose value is a JSON object are copied, as their JSON text. Numbers and
        // strings, trackingTime among them, fall to the catch and are skipped. An object-valued
        // key named transactionId or trackingTime would replace the value set above.
        JSONObject json = getErrorExtras();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                JSONObject value = json.getJSONObject(key);
                extras.put(key, value.toString());
            } catch (JSONException e) {
                // do nothing
            }
        }
        client.putExtras(extras);

        return client;
    }

    /**
     * Null when the header had no authPolicy object.
     */
    public Map<String, Object> getAuthPolicy() {
        return authPolicy;
    }

    public String getSolvaLixWeb() {
        return solvaLixWeb;
    }

    public Map<String, Object> getPopup() {
        return popupMap;
    }

    public String getJson() {
        return rawJson;
    }

    public String getResult() {
        return result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getServerPushStamp() {
        return serverPushStamp;
    }

    public String getServerPushType() {
        return serverPushType;
    }

    public String getServerPushVersion() {
        return serverPushVersion;
    }

    public Map<String, Object> getTraceError() {
        return traceError;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Map<String, Object> getTransfer() {
        return transfer;
    }

    /**
     * True only when the header held a complete serverPush object, so the type, version, stamp and
     * four flags all came from the server.
     */
    public boolean hasServerPush() {
        return serverPushPresent;
    }

    public boolean isDisconnect() {
        return disconnect;
    }

    public boolean isLogout() {
        return logout;
    }

    public boolean isServerPopup() {
        return serverPopup;
    }

    public boolean isStopHeartbeat() {
        return stopHeartbeat;
    }

    @Override
    public String toString() {
        return rawJson;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * Defaults to true when there is no authPolicy or no resetAuthToken entry. A present value
     * must be a Boolean, or the cast throws ClassCastException.
     */
    public boolean isResetAuthToken() {
        if (authPolicy != null && authPolicy.containsKey(RESET_AUTH_TOKEN_KEY)) {
            return (boolean) authPolicy.get(RESET_AUTH_TOKEN_KEY);
        }
        return true;
    }

    /**
     * Unlike isResetAuthToken, this one defaults to false when the entry is absent.
     */
    public boolean isResetLastLoggedInProvider() {
        if (authPolicy != null && authPolicy.containsKey(RESET_LAST_LOGGED_IN_PROVIDER_KEY)) {
            return (boolean) authPolicy.get(RESET_LAST_LOGGED_IN_PROVIDER_KEY);
        }
        return false;
    }

}
