package http;

/**
 * The reply that LoggingHttpClient fills in: status code, status message and (for 200 only) body.
 * It needs a public no-arg constructor, since the client creates it reflectively.
 */
public class HttpResponse {
    private int code;
    private String message;
    private String body;

    public HttpResponse() {
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }

    /**
     * Any 2xx code counts as success, so 204 passes as well as 200.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int getErrorCode() {
        return code;
    }

    /**
     * For example, code 404 with message "Not Found" gives "HTTP 404 Not Found"; a null message
     * prints as "null".
     */
    public String getErrorMessage() {
        return "HTTP " + code + " " + message;
    }
}
