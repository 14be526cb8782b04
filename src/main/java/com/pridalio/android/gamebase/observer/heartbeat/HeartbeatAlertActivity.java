/*
 * Shows a non-cancellable alert whose title, message and button text come from the intent. When
 * the activity is destroyed, it reports the intent's stamp through the heartbeat handler's static
 * resolver. Inside the app the alert closes only through its button, which dismisses the dialog
 * and finishes the activity, leading to onDestroy.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

public class HeartbeatAlertActivity extends Activity
{
    private AlertDialog alertDialog;
    private String stamp;

    /**
     * Does nothing while no handler has set a resolver; otherwise the resolver looks up the
     * pending callback stored under this stamp.
     */
    private void resolveStamp()
    {
        if (HeartbeatObservableActionHandler.getResolver() != null)
        {
            HeartbeatObservableActionHandler.getResolver().onStamp(stamp);
        }
    }

    private void onPositiveClicked(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("alertTitle");
        String message = intent.getStringExtra("alertMessage");
        String buttonText = intent.getStringExtra("alertButtonText");
        // Kept in a field because it is needed later in onDestroy, not while building the dialog.
        stamp = intent.getStringExtra("stamp");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, this::onPositiveClicked);


        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed()
    {
        // Back press is ignored so the alert can only be closed by its button.
    }

    @Override
    protected void onDestroy()
    {
        Logger.d("HeartbeatAlertActivity", "Heartbeat Alert Activity is destroyed.");

        if (alertDialog != null)
        {
            alertDialog.dismiss();
        }

        // Runs after the dialog is dismissed, so the pending callback is answered even if the
        // activity ends some other way than through the button.
        resolveStamp();

        super.onDestroy();
    }
}
