/*
 * Shows the kick-out notice as a dialog that only its button can close, and reports the push's
 * stamp back to KickoutEventHandler when the activity goes away. The title, message, button label
 * and stamp arrive as intent extras set by the handler.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Objects;

public class KickoutAlertActivity extends Activity {
    private String stamp;
    private AlertDialog alertDialog;

    /**
     * Uses the static callback of whichever handler was constructed last; nothing is reported if
     * no handler exists yet.
     */
    private void notifyCallback() {
        if (Objects.nonNull(KickoutEventHandler.getCallback())) {
            KickoutEventHandler.getCallback().onCallback(stamp);
        }
    }

    /**
     * Finishing leads to onDestroy, which is where the callback is fired.
     */
    private void onPositiveButtonClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String alertTitle = intent.getStringExtra("alertTitle");
        String alertMessage = intent.getStringExtra("alertMessage");
        String alertButtonText = intent.getStringExtra("alertButtonText");
        stamp = intent.getStringExtra("stamp");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so back presses and outside touches do not close it.
        builder.setTitle(alertTitle).setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton(alertButtonText, (dialog, which) -> {
                    onPositiveButtonClicked(dialog, which);
                });

        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // empty method : back button disabled
    }

    @Override
    protected void onDestroy() {
        Logger.d("KickoutAlertActivity", "Kickout Alert Activity is destroyed.");

        // Dismissing here keeps the dialog window from outliving the activity, and notifying here
        // reports the stamp however the activity ends.
        Dialog dialog = alertDialog;
        if (Objects.nonNull(dialog)) {
            dialog.dismiss();
        }

        notifyCallback();
        super.onDestroy();
    }
}
