/*
 * An immutable status and body; its constructor is package-private, so it is built inside this
 * package. isSuccessful is true only for codes 200 through 299, so 304 and 404 are false.
 */
package app.http;

/**
 * Status and body of an HTTP answer.
 */
public class HttpResponse {
    private final int code;
    private final String message;
    private final String body;

    HttpResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The body is null when the connection gave no stream to read.
     */
    public String getBody() {
        return body;
    }
}
