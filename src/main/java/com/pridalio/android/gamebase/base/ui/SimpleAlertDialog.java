/*
 * Shows a system AlertDialog with a title, a message and up to two buttons, from any thread. The
 * shorter show overloads fill in defaults and call down to the nine-argument form: cancelable
 * true, a positive label from the platform's OK string, and no negative button or cancel listener.
 * Both full forms build the dialog inside a Runnable. It runs directly on the main thread and is
 * otherwise posted to the main looper; the themed form differs only in passing a theme to the
 * builder.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

/**
 * 시스템의 AlertDialog를 쉽게 사용할 수 있도록 간단한 UI를 제공한다.
 *
 */
public class SimpleAlertDialog {

    private static final String TAG = "SimpleAlertDialog";

    private static final String RESOURCE_POSITIVE_BUTTON_NAME = "gamebase_alert_dialog_positive_button";

    /**
     * Simplest form: cancelable, with an OK button that has no listener, so tapping it only closes
     * the dialog.
     */
    public static void show(Context context, String title, String message) {
        show(context, title, message, true);
    }

    public static void show(Context context, String title, String message, boolean cancelable) {
        show(context, title, message, null, cancelable);
    }

    /**
     * The label starts as "OK" and is replaced by android.R.string.ok; the fallback is kept only
     * if that lookup throws NotFoundException.
     */
    public static void show(Context context, String title, String message, DialogInterface.OnClickListener onPositive, boolean cancelable) {
        String positiveButtonLabel = "OK";
        try {
            Resources resources = context.getResources();
            positiveButtonLabel = resources.getString(android.R.string.ok);
        } catch (Resources.NotFoundException e) {
            // Nothing to do.
        }

        // A null negative label and listener mean AlertDialog.Builder adds no negative button.
        show(context, title, message, positiveButtonLabel, onPositive, null, null, null, cancelable);
    }

    public static void show(Context context, String title, String message, String positiveButtonMessage, DialogInterface.OnClickListener onPositive, boolean cancelable) {
        show(context, title, message, positiveButtonMessage, onPositive, null, null, null, cancelable);
    }

    public static void show(Context context, String title, String message, String positiveButtonMessage, DialogInterface.OnClickListener onPositive,
                            String negativeButtonMessage, DialogInterface.OnClickListener onNegative, boolean cancelable) {
        show(context, title, message, positiveButtonMessage, onPositive, negativeButtonMessage, onNegative, null, cancelable);
    }

    public static void show(final Context context, final String title, final String message, final String positiveButtonMessage, final DialogInterface.OnClickListener onPositive,
                            final String negativeButtonMessage, final DialogInterface.OnClickListener onNegative, final DialogInterface.OnCancelListener onCancel,
                            final boolean cancelable) {
        // The builder is created inside the Runnable, so construction happens on whichever thread
        // runs it, which here is always the main thread.
        Runnable runnable = () -> new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonMessage, onPositive)
                .setNegativeButton(negativeButtonMessage, onNegative)
                .setOnCancelListener(onCancel)
                .setCancelable(cancelable)
                .create()
                .show();

        // Dialogs must be created and shown on the UI thread; from any other thread the Runnable
        // is posted, and show returns before the dialog appears.
        if (Looper.myLooper() != context.getMainLooper()) {
            new Handler(context.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Same as the nine-argument form, except that the theme resource id goes to
     * AlertDialog.Builder(context, theme).
     */
    public static void show(final Context context, final int theme, final String title, final String message, final String positiveButtonMessage, final DialogInterface.OnClickListener onPositive,
                            final String negativeButtonMessage, final DialogInterface.OnClickListener onNegative, final DialogInterface.OnCancelListener onCancel,
                            final boolean cancelable) {
        Runnable runnable = () -> new AlertDialog.Builder(context, theme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonMessage, onPositive)
                .setNegativeButton(negativeButtonMessage, onNegative)
                .setOnCancelListener(onCancel)
                .setCancelable(cancelable)
                .create()
                .show();

        if (Looper.myLooper() != context.getMainLooper()) {
            new Handler(context.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
