/*
 * Checks Android runtime permissions and hands permission requests off to GetPermissionsActivity,
 * then passes the result back to one caller. requestPermissions stores the caller's callback in a
 * static slot under LOCK and starts the activity with the permission names as a string-list extra.
 * onRequestPermissionResult takes the callback out of that slot and calls it once. Only one
 * callback is held at a time, so a second request made before a result arrives replaces the first.
 * The query helpers read either the manifest's declared permissions or the current grant state.
 */
package com.pridalio.android.gamebase.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionsUtil {
    private static final String TAG = "PermissionsUtil";

    public static final String EXTRA_PERMISSIONS = "permissions";

    /**
     * DESTROY reaches the callback the same way as FAIL does, as a failure with code 5.
     */
    public enum RequestResultType {
        SUCCESS,
        FAIL,
        DESTROY
    }

    public interface PermissionsCallback {
        void onSuccess();
        void onFailure(GamebaseException exception);
    }

    /**
     * Checks the permissions the manifest declares, not whether they are granted; returns FALSE
     * when the package info can't be read or declares none.
     */
    public static Boolean isPermissionRequested(Context context, String permission) {
        List<String> requestedPermissions = getRequestedPermissions(context);
        if (requestedPermissions.isEmpty()) {
            return Boolean.FALSE;
        }

        return requestedPermissions.contains(permission);
    }

    /**
     * Returns a fixed-size list view over the package's requested-permission array. When the
     * package lookup fails or the array is null or empty, it returns a new empty list.
     */
    private static List<String> getRequestedPermissions(Context context) {
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            String[] permissions = null;
            if (packageInfo != null) {
                permissions = packageInfo.requestedPermissions;
            }

            if (permissions != null && permissions.length > 0) {
                return Arrays.asList(permissions);
            }
        } catch (PackageManager.NameNotFoundException exception) {
            Logger.w(TAG, "PackageManager Name not found: " + exception);
        }

        return new ArrayList<>();
    }

    /**
     * Holds the callback of the latest request until a result arrives; every read and write goes
     * through LOCK.
     */
    private static PermissionsCallback pendingCallback;
    private static final Object LOCK = new Object();

    public static boolean isPermissionGranted(Context context, String permission) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    public static boolean arePermissionsGranted(Context context, List<String> permissions) {
        Logger.d(TAG, "checkPermissions ");

        if (permissions.isEmpty()) {
            Logger.w(TAG, "permissions are empty");
            return false;
        }

        // Below API 23 (Android 6.0) permissions are granted at install, so the loop is skipped
        // and the method returns true. An empty list returns false on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Logger.w(TAG, "requestPermissions : " + permission);
                    return false;
                }
            }
        } else {
            Logger.d(TAG, "Can't check permissions under OS 6.0.");
        }

        return true;
    }

    public static void requestPermissions(Context context, List<String> permissions,
                                          PermissionsCallback callback) {
        Logger.d(TAG, "requestPermission permissions : " + permissions);

        // Fails at once with error code 3, without starting the activity or touching the pending
        // slot.
        if (permissions == null || permissions.isEmpty()) {
            Logger.w(TAG, "Please put permissions in array.");

            if (callback != null) {
                callback.onFailure(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.PermissionsUtil", 3, "Please put permissions in array."));
            }
            return;
        }

        synchronized(LOCK) {
            pendingCallback = callback;
        }

        // Copied into an ArrayList because putStringArrayListExtra takes that type.
        ArrayList<String> permissionsArrayList = new ArrayList<>(permissions);
        Intent intent = new Intent(context, GetPermissionsActivity.class);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, permissionsArrayList);
        context.startActivity(intent);
    }

    public static void onRequestPermissionResult(RequestResultType type, Exception exception) {
        Logger.d(TAG, "onRequestPermission("+ type.toString() +")");

        synchronized (LOCK) {
            // A result with no pending request is dropped. So is a second result for the same
            // request, since the slot is cleared on first use.
            if (pendingCallback == null) {
                return;
            }

            PermissionsCallback callback = pendingCallback;
            pendingCallback = null;

            // The callback runs while LOCK is held, so a requestPermissions call from another
            // thread waits until this method returns.
            if (type == RequestResultType.SUCCESS) {
                callback.onSuccess();
            } else {
                callback.onFailure(GamebaseError.newError("com.pridalio.android.gamebase.base.PermissionsUtil", 5, exception));
            }
        }
    }
}
