/*
 * Runtime exception that carries a domain string, an integer code, a message and an optional map
 * of extras, and converts to and from an error JSON form. from() parses that form: it turns a
 * nested "error" object into the cause by calling itself, and it folds "transactionId" into the
 * extras. toJson() writes the form back, lifts transactionId out of the extras to the top level,
 * and writes the cause under "error". The getDetail methods read the wrapped cause, so an outer
 * code can be reported with an inner one as its detail.
 */
package com.pridalio.android.gamebase.base;

import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import app.util.ErrorJson;

import org.json.JSONException;
import org.json.JSONObject;

public class GamebaseException extends RuntimeException {
    static final long serialVersionUID = 1L;

    private static final String TAG = "GamebaseException";

    protected final String mDomain;
    protected final int    mCode;
    /**
     * Created lazily by putExtra or putExtras and null until the first put, which is why every
     * reader checks it.
     */
    protected Map<String, Object> mExtras;

    private static final String JSON_KEY_DOMAIN         = "domain";
    private static final String JSON_KEY_CODE           = "code";
    private static final String JSON_KEY_MESSAGE        = "message";
    private static final String JSON_KEY_ERROR          = "error";
    private static final String JSON_KEY_EXTRAS        = "extras";
    private static final String JSON_KEY_TRANSACTION_ID = "transactionId";

    public GamebaseException(String domain, int code, String detailMessage) {
        super(detailMessage);
        mDomain = domain;
        mCode = code;
    }

    public GamebaseException(String domain, int code, Throwable throwable) {
        super(throwable);
        mDomain = domain;
        mCode = code;
    }

    public GamebaseException(String domain, int code, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        mDomain = domain;
        mCode = code;
    }

    /**
     * Create a GamebaseException object from a JSON string.
     * @param jsonString GamebaseException JSON string
     * @return GamebaseException object extracted from the JSON string, or null if the JSON string is invalid.
     */
    public static GamebaseException from(String jsonString) {
        // Any parse failure, such as a "code" that is not an integer or an "extras" value that is
        // not an object, is caught below and returns null instead of throwing.
        if (jsonString == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(jsonString);

            GamebaseException nestedEx = null;
            // Parsed by a recursive call; if that call returns null, the outer exception is still
            // built, only without a cause.
            if (json.has(JSON_KEY_ERROR)) {
                nestedEx = GamebaseException.from(json.getJSONObject(JSON_KEY_ERROR).toString());
            }

            // Missing keys fall back to placeholder strings and to code -1 instead of failing, so
            // {"code":3} yields both placeholders with code 3.
            String domain = "'domain' is not exist in json string";
            if (json.has(JSON_KEY_DOMAIN)) {
                domain = json.getString(JSON_KEY_DOMAIN);
            }
            int code = -1;
            if (json.has(JSON_KEY_CODE)) {
                code = json.getInt(JSON_KEY_CODE);
            }
            String message = "'message' is not exist in json string";
            if (json.has(JSON_KEY_MESSAGE)) {
                message = json.getString(JSON_KEY_MESSAGE);
            }

            GamebaseException gamebaseException;
            if (nestedEx != null) {
                gamebaseException = new GamebaseException(domain, code, message, nestedEx);
            } else {
                gamebaseException = new GamebaseException(domain, code, message);
            }

            if (json.has(JSON_KEY_EXTRAS)) {
                gamebaseException.putExtras(JsonUtil.toMap(json.getJSONObject(JSON_KEY_EXTRAS)));
            }

            // Kept with the other extras; toJson writes it back as a top-level key, so
            // {"transactionId":"t1"} keeps its place across a from/toJson round trip.
            if (json.has(JSON_KEY_TRANSACTION_ID)) {
                gamebaseException.putExtra(JSON_KEY_TRANSACTION_ID, json.getString(JSON_KEY_TRANSACTION_ID));
            }

            return gamebaseException;
        }
        catch (Exception exception) {
            return null;
        }
    }

    /**
     * A call with only a message resolves to the plain three-argument constructor, because
     * overload resolution tries non-varargs forms first, so a '%' in such a message is never
     * formatted.
     */
    public GamebaseException(String domain, int code, String format, Object... args) {
        this(domain, code, String.format(format, args));
    }

    // Returns true if the cause is the GamebaseException itself.
    private boolean isCauseIsMe() {
        return getCause() == this;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Returns the cause's code only when the cause is itself a GamebaseException; any other cause,
     * or none, gives 0.
     */
    public int getDetailCode() {
        Throwable cause = getCause();
        if (cause instanceof GamebaseException && !isCauseIsMe()) {
            return ((GamebaseException)cause).getCode();
        }

        return 0;
    }

    public String getDetailDomain() {
        Throwable cause = getCause();
        if (cause instanceof GamebaseException && !isCauseIsMe()) {
            return ((GamebaseException)cause).getDomain();
        }

        return null;
    }

    /**
     * Unlike the code and domain variants, this returns the message of a cause of any type, such
     * as a wrapped IOException.
     */
    public String getDetailMessage() {
        Throwable cause = getCause();
        if (cause != null) {
            return cause.getMessage();
        }

        return null;
    }

    public String getDomain() {
        return mDomain;
    }

    public Object getExtra(String key) {
        if (mExtras == null) {
            return null;
        }

        return mExtras.get(key);
    }

    /**
     * Never returns null: a missing map or key gives "". A non-String value makes the cast throw
     * ClassCastException, which is caught too, so an Integer extra 5 reads as "".
     */
    public String getExtraString(String key) {
        if (mExtras == null) {
            return "";
        }

        String value = "";

        try {
            value = (String)mExtras.get(key);
            if (value == null) {
                value = "";
            }
        }
        catch (Exception e) {
            value = "";
        }

        return value;
    }

    public void putExtra(String key, Object value) {
        if (mExtras == null) {
            mExtras = new HashMap<String, Object>();
        }

        mExtras.put(key, value);
    }

    public void putExtras(Map<String, Object> extras) {
        if (mExtras == null) {
            mExtras = new HashMap<String, Object>();
        }

        mExtras.putAll(extras);
    }

    /**
     * Converts this exception to JSON.
     * <pre>
     * {
     *     "domain": "Domain string",
     *     "code": "Code number",
     *     "message": "Message string".
     *     "extras": "Extras object",
     *     "transactionId": "Transaction ID"
     * }
     * </pre>
     * @return JSONObject of a exception message for Gamebase protocol.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put(JSON_KEY_DOMAIN, getDomain());
            json.put(JSON_KEY_CODE, getCode());
            json.put(JSON_KEY_MESSAGE, getMessage());

            if (mExtras != null && !mExtras.isEmpty()) {
                JSONObject extras = new JSONObject();
                boolean hasExtras = false;
                for (String key : mExtras.keySet()) {
                    // Matched ignoring case but written under the stored key unchanged, so an
                    // extra named "TransactionID" becomes a top-level "TransactionID". "extras" is
                    // written only when some other key exists.
                    if (key.equalsIgnoreCase(JSON_KEY_TRANSACTION_ID)) {
                        json.put(key, mExtras.get(key));
                    } else {
                        hasExtras = true;
                        extras.put(key, mExtras.get(key));
                    }
                }

                if (hasExtras) {
                    json.put(JSON_KEY_EXTRAS, extras);
                }
            }

            Throwable cause = getCause();
            if (cause != null && !isCauseIsMe()) {
                json.put(JSON_KEY_ERROR, ErrorJson.toJson2(cause));
            }
        } catch (Exception exception) {
            Logger.e(TAG, Log.getStackTraceString(exception));
        }

        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    public String toPrettyJsonString() {
        String jsonString = null;

        try {
            // Indented by two spaces; returns null if serialization throws.
            jsonString = toJson().toString(2);
        } catch (JSONException exception) {
            Logger.e(TAG, Log.getStackTraceString(exception));
        }

        return jsonString;
    }

    @Override
    public String toString() {
        // Logging or concatenating this exception therefore prints its JSON rather than the class
        // name and message.
        return toJsonString();
    }
}
