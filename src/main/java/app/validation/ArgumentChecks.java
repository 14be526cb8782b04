/*
 * Argument and thread checks that report a violation by passing an exception to one shared
 * dispatcher instead of throwing it directly. A caller may install its own handler through
 * registerListener. The alias methods at the end route to the same checks under other names.
 */
package app.validation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;

import app.exception.ExceptionDispatcher;
import app.exception.ExceptionHandler;
import app.util.StringUtil;

public final class ArgumentChecks {

	/**
	 * Static and shared by every check, so a handler registered once applies to all later reports.
	 */
	private static ExceptionDispatcher errorHandler = new ExceptionDispatcher();

	public static void assertNotOnMainThread() {
		reportIfOnMainThread("This method should not be called from the UI thread.");
	}

	public static void assertInternetPermission(Context context) {
		checkInternetPermission(context, true);
	}

	public static void checkInternetPermission(Context context, boolean throwIfNoPermission) {
		// If the dispatcher returns instead of throwing for a null context, the next line throws
		// NullPointerException.
		assertNotNull(context, "context");
		int res = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET);
		// Only an explicit denial is reported. With throwIfNoPermission false, the problem is only
		// logged as a warning.
		if (res == PackageManager.PERMISSION_DENIED) {
			if (throwIfNoPermission) {
				errorHandler.dispatch(new IllegalStateException("No internet permissions granted for the app, please " +
						"add <uses-permission android:name=\"android.permission.INTERNET\" /> to your " +
						"AndroidManifest.xml."));
			} else {
				Logger.w("Validate", "No internet permissions granted for the app, please " +
						"add <uses-permission android:name=\"android.permission.INTERNET\" /> to your " +
						"AndroidManifest.xml.");
			}
		}
	}

	public static void assertNotNull(final Object object, final String argumentName) {
		if (object == null) {
			errorHandler.dispatch(new NullPointerException("Argument '" + argumentName + "' cannot be null"));
		}
	}

	public static void reportIfOnMainThread(String message) {
		// myLooper is null on a thread without a looper, and equals then returns false, so such a
		// thread counts as not the main thread.
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			errorHandler.dispatch(new IllegalStateException(message));
		}
	}

	public static void assertNotEmpty(final String stringArgument, final String argumentName) {
		// Unlike assertNotNullOrEmpty, a null string throws NullPointerException from isEmpty
		// before any dispatch.
		if (stringArgument.isEmpty()) {
			errorHandler.dispatch(new IllegalArgumentException("Argument '" + argumentName + "' cannot be empty"));
		}
	}

    public static void assertMapNotEmpty(final Map<?, ?> object, final String argumentName) {
	    // A null map likewise throws NullPointerException here before any dispatch.
	    if (object.isEmpty()) {
            errorHandler.dispatch(new IllegalArgumentException("Argument '" + argumentName + "' cannot be empty"));
        }
    }

	public static void registerListener(ExceptionHandler listener) {
		// A null listener is ignored, leaving the current handler in place.
		if (listener != null) {
			errorHandler.setHandler(listener);
		}
	}

	public static void assertOnMainThread() {
		reportIfNotOnMainThread("This method should be called from the UI thread.");
	}

	public static void reportIfNotOnMainThread(String message) {
		// A worker thread with no looper is therefore reported here.
		if (!Looper.getMainLooper().equals(Looper.myLooper())) {
			errorHandler.dispatch(new IllegalStateException(message));
		}
	}

    public static void assertNotNullOrEmpty(final String stringArgument, final String argumentName) {
        if (StringUtil.isEmptyOrNull(stringArgument)) {
            errorHandler.dispatch(new IllegalArgumentException("Argument '" + argumentName + "' cannot be null or empty"));
        }
    }

    // The names the callers use for the same checks.
    public static void checkNotEmpty(final String stringArgument, final String argumentName) { assertNotNullOrEmpty(stringArgument, argumentName); }
    /**
     * Both empty-string aliases use the null-or-empty check, not assertNotEmpty.
     */
    public static void requireNotEmpty(final String stringArgument, final String argumentName) { assertNotNullOrEmpty(stringArgument, argumentName); }
    public static void checkNotNull(final Object object, final String argumentName) { assertNotNull(object, argumentName); }
    public static void requireNotNull(final Object object, final String argumentName) { assertNotNull(object, argumentName); }
    public static void checkParam(final Object object, final String argumentName) { assertNotNull(object, argumentName); }
    public static void checkArgument(final Object object, final String argumentName) { assertNotNull(object, argumentName); }
    /**
     * Runs only the null check on the context and the internet permission check.
     */
    public static void checkContext(Context context, boolean throwIfNoPermission) { checkInternetPermission(context, throwIfNoPermission); }

}
