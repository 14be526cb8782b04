/*
 * Outcome of a push operation: a code, a message and an optional cause, where code 0 alone means
 * success.
 */
package push;

import org.json.JSONException;
import org.json.JSONObject;

public class PushResult {
    private final Throwable cause;
    private final int code;
    private final String message;

    public PushResult(int code, String message) {
        this.code = code;
        this.message = message;
        this.cause = null;
    }

    public PushResult(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * Code 100 is what PushManager reports when it is called before initialize.
     */
    public static PushResult notInitializedResult() {
        return new PushResult(100, "You must initialize the CynoVioPush by calling CynoVioPush.initialize(...).");
    }

    public static PushResult successResult() {
        return new PushResult(0, "SUCCESS");
    }

    public Throwable getCause() {
        return this.cause;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Every nonzero code, including 100, counts as failure; isFailure is simply the negation.
     */
    public boolean isSuccess() {
        return this.code == 0;
    }

    /**
     * Putting a null cause removes that key, so results without a cause print no cause field.
     */
    public String toString() {
        try {
            return new JSONObject().put("isSuccess", isSuccess()).put("code", this.code).put("message", this.message).put("cause", this.cause).toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
