/*
 * Joins an HTTP response's status code and message with one space into a short error text.
 */
package app.response;

import app.http.HttpResponse;

public final class ResponseErrors {
    private ResponseErrors() {
    }

    /**
     * "code message", e.g. "503 Service Unavailable".
     */
    public static String getErrorMessage(HttpResponse response) {
        return response.getCode() + " " + response.getMessage();
    }
}
