/*
 * Single-method callback whose onResult is handed a ResultCallback instance as its result.
 */
package app.callback2;

public interface ResultCallback {
    void onResult(final ResultCallback result);
}
