/*
 * Shows an AlertDialog with a plain tappable list and a negative button, from any thread. The List
 * forms convert the List to a CharSequence array and default to cancelable with no cancel
 * listener. The array form builds the dialog in a Runnable run on the main thread, posting it
 * there when needed. There is no positive button: choosing an item calls onItem with its index and
 * closes the dialog.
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
public class SimpleSelectItemDialog {

    private static final String TAG = "SimpleSelectItemDialog";

    public static void show(Context context, String title, List<String> items, DialogInterface.OnClickListener onItem,
                            String negativeButtonMessage, DialogInterface.OnClickListener onNegative) {
        show(context, title, items, onItem, negativeButtonMessage, onNegative, null, true);
    }

    public static void show(final Context context, final String title, final List<String> items, final DialogInterface.OnClickListener onItem,
                            final String negativeButtonMessage, final DialogInterface.OnClickListener onNegative,
                            final DialogInterface.OnCancelListener onCancel, final boolean cancelable) {
        // items must be non-null; order is kept, so the index passed to onItem is the item's
        // position in the List.
        show(context, title, items.toArray(new CharSequence[0]), onItem, negativeButtonMessage, onNegative, onCancel, cancelable);
    }

    public static void show(final Context context, final String title, final CharSequence[] items, final DialogInterface.OnClickListener onItem,
                            final String negativeButtonMessage, final DialogInterface.OnClickListener onNegative,
                            final DialogInterface.OnCancelListener onCancel, final boolean cancelable) {

        Runnable runnable = () -> new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, onItem)
                .setNegativeButton(negativeButtonMessage, onNegative)
                .setOnCancelListener(onCancel)
                .setCancelable(cancelable)
                .show();

        // Posted work runs later on the main thread, so show may return before the list is
        // visible.
        if (Looper.myLooper() != context.getMainLooper()) {
            new Handler(context.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
