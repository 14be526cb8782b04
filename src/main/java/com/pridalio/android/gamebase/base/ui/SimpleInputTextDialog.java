/*
 * Shows an AlertDialog with a text field as its view, from any thread. The short form creates the
 * EditText itself and wraps the caller's OnClickListener, so the positive button hands back that
 * EditText and the caller can read what was typed. The full form takes a ready EditText and builds
 * the dialog on the main thread, posting there when called from another thread.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

/**
 * 시스템의 AlertDialog를 쉽게 사용할 수 있도록 간단한 UI를 제공한다.
 *
 */
public class SimpleInputTextDialog {

    private static final String TAG = "SimpleInputTextDialog";

    /**
     * Positive-button callback that receives the input field instead of a button index.
     */
    public interface OnClickListener {
        void onClick(DialogInterface dialog, EditText editText);
    }

    public static void show(final Context context, final String title, final String message, final String positiveButtonMessage, final OnClickListener onPositive,
                            final String negativeButtonMessage, final DialogInterface.OnClickListener onNegative) {

        // Captured by the wrapper below, so the same instance is both shown in the dialog and
        // passed to onPositive.
        final EditText editText = new EditText(context);
        // onPositive may be null; the wrapper then does nothing and the button only closes the
        // dialog.
        show(context, title, message, editText, positiveButtonMessage, (dialog, which) -> {
            if (onPositive != null) {
                onPositive.onClick(dialog, editText);
            }
        }, negativeButtonMessage, onNegative, null, true);
    }

    public static void show(final Context context, final String title, final String message, final EditText editText, final String positiveButtonMessage, final DialogInterface.OnClickListener onPositive,
                            final String negativeButtonMessage, final DialogInterface.OnClickListener onNegative, final DialogInterface.OnCancelListener onCancel, final boolean cancelable) {

        Runnable runnable = () -> new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(editText)
                .setPositiveButton(positiveButtonMessage, onPositive)
                .setNegativeButton(negativeButtonMessage, onNegative)
                .setOnCancelListener(onCancel)
                .setCancelable(cancelable)
                .create()
                .show();

        // From a non-main thread the build is posted, so show returns before the dialog exists.
        if (Looper.myLooper() != context.getMainLooper()) {
            new Handler(context.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
