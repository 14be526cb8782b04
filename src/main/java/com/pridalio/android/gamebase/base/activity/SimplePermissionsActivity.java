package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Asks for the permissions of the "permissions" string-array extra and hands the outcome back to
 * the activity that started it: the result Intent carries "permissions" and "grantResults"
 * (webview2.PermissionsHelper starts it for the web view uploaders, request code 10).
 */
public class SimplePermissionsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        // Falls back to 10 when the starter passes no request code.
        int requestCode = getIntent().getIntExtra("requestCode", 10);
        // Below API 23 there are no runtime permissions to ask for, so the activity finishes at
        // once with empty arrays, as it does for a null or empty list.
        if (permissions == null || permissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishWithResult(new String[0], new int[0]);
            return;
        }
        // The request code is not checked on return, so one activity serves exactly one request.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request can arrive here with empty arrays; the caller receives them as
        // they are.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finishWithResult(permissions, grantResults);
    }

    private void finishWithResult(String[] permissions, int[] grantResults) {
        Intent data = new Intent();
        data.putExtra("permissions", permissions);
        data.putExtra("grantResults", grantResults);
        // Always RESULT_OK, even when permissions are denied; the caller reads grantResults to
        // find out which were granted.
        setResult(RESULT_OK, data);
        finish();
    }
}
