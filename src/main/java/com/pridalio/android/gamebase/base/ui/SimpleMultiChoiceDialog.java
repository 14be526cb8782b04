/*
 * Shows an AlertDialog with a checkbox list and positive and negative buttons, from any thread.
 * The List-based forms convert the List to a CharSequence array and pass null for checkedItems, so
 * every box starts unchecked. The array form builds and shows the dialog, running directly on the
 * main thread or posting to its looper otherwise. onItem hears each box toggle, while each button
 * has its own listener.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * 시스템의 AlertDialog를 쉽게 사용할 수 있도록 간단한 UI를 제공한다.
 *
 */
public class SimpleMultiChoiceDialog {

    private static final String TAG = "SimpleMultiChoiceDialog";

    /**
     * Defaults to no cancel listener and cancelable true.
     */
    public static void show(Context context, String title, List<String> items, DialogInterface.OnMultiChoiceClickListener onItem,
                            String positiveButtonMessage, DialogInterface.OnClickListener onPositive,
                            String negativeButtonMessage, DialogInterface.OnClickListener onNegative) {
        show(context, title, items, onItem, positiveButtonMessage, onPositive, negativeButtonMessage, onNegative, null, true);
    }

    public static void show(final Context context, final String title, final List<String> items, final DialogInterface.OnMultiChoiceClickListener onItem,
                            final String positiveButtonMessage, final DialogInterface.OnClickListener onPositive,
                            final String negativeButtonMessage, final DialogInterface.OnClickListener onNegative,
                            final DialogInterface.OnCancelListener onCancel, final boolean cancelable) {
        // items must be non-null; toArray keeps the order, so the index given to onItem matches
        // items.get(index).
        show(context, title, items.toArray(new CharSequence[0]), null, onItem, positiveButtonMessage, onPositive, negativeButtonMessage, onNegative, onCancel, cancelable);
    }

    /**
     * checkedItems, when not null, sets each box's starting state by position, so it needs an
     * entry for every item.
     */
    public static void show(final Context context, final String title, final CharSequence[] items, final boolean[] checkedItems,
                            final DialogInterface.OnMultiChoiceClickListener onItem,
                            final String positiveButtonMessage, final DialogInterface.OnClickListener onPositive,
                            final String negativeButtonMessage, final DialogInterface.OnClickListener onNegative,
                            final DialogInterface.OnCancelListener onCancel, final boolean cancelable) {

        // Builder.show() creates and shows the dialog in one step, so there is no separate
        // create() call here.
        Runnable runnable = () -> new AlertDialog.Builder(context)
                .setTitle(title)
                .setMultiChoiceItems(items, checkedItems, onItem)
                .setPositiveButton(positiveButtonMessage, onPositive)
                .setNegativeButton(negativeButtonMessage, onNegative)
                .setOnCancelListener(onCancel)
                .setCancelable(cancelable)
                .show();

        // Posting from a non-main thread defers the dialog, so show may return before it appears.
        if (Looper.myLooper() != context.getMainLooper()) {
            new Handler(context.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
