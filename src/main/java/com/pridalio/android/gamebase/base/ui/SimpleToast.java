/*
 * Shows a Toast from any thread. It logs the message at debug level, then makes and shows the
 * toast directly on the main thread or posts that work to the main looper; duration goes straight
 * to Toast.makeText.
 */
package com.pridalio.android.gamebase.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Toast 표시 Util Class
 */
public final class SimpleToast {
    private static final String TAG = "SimpleToast";

    public static void showToast(final Context context, final String message, final int duration) {
        Logger.d(TAG, "showToast(" + message + ")");

        Runnable runnable = () -> Toast.makeText(context, message, duration).show();

        if (Looper.myLooper() != context.getMainLooper()) {
            new Handler(context.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
