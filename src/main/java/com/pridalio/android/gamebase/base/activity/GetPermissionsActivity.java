/*
 * Runs one runtime permission request and reports the outcome to
 * PermissionsUtil.onRequestPermissionResult, then finishes itself. onCreate reads the
 * "permissions" string-list extra and asks the system for those permissions.
 * onRequestPermissionsResult logs the reply and reports FAIL at the first grant result that is not
 * PERMISSION_GRANTED, otherwise SUCCESS. Below API 23 it reports SUCCESS at once, and onDestroy
 * reports DESTROY only when no result was sent earlier.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.PermissionsUtil;

import java.util.ArrayList;

public class GetPermissionsActivity extends Activity {
    private static final String TAG = "GetPermissionsActivity";
    private static final int REQUEST_PERMISSION = 10;
    /**
     * Set by finishWithResult so that onDestroy, which follows finish(), does not send a DESTROY
     * report on top of the real result.
     */
    private boolean resultReported = false;

    /**
     * Reports first, then sets the flag, then calls finish(); the flag must already be true when
     * the resulting onDestroy runs.
     */
    private void finishWithResult(PermissionsUtil.RequestResultType result, Exception e) {
        Logger.d(TAG, "requestFinish(" + result.toString() + ")");

        PermissionsUtil.onRequestPermissionResult(result, e);
        resultReported = true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "GetPermissionsActivity.onCreate()");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_permissions);
        // Runtime permissions exist from API 23 (Android 6.0); on older systems permissions are
        // granted at install, so the request counts as successful without asking.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Intent intent = getIntent();
                // A missing extra gives null here, and the NullPointerException from toArray is
                // caught below and reported as FAIL with that exception.
                ArrayList<String> permissions = intent.getStringArrayListExtra("permissions");

                // The answer arrives in onRequestPermissionsResult carrying the same request code.
                requestPermissions(permissions.toArray(new String[0]), REQUEST_PERMISSION);
            } catch (Exception e) {
                Logger.w(TAG, "Exception : " + e.getMessage());
                finishWithResult(PermissionsUtil.RequestResultType.FAIL, e);
            }
        }
        else {
            Logger.d(TAG, "Can't request runtime permissions under OS 6.0.");
            finishWithResult(PermissionsUtil.RequestResultType.SUCCESS, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only reports when no result has been reported yet, so an activity that finished normally
        // never sends DESTROY.
        if (!resultReported)
            PermissionsUtil.onRequestPermissionResult(PermissionsUtil.RequestResultType.DESTROY, new Exception("GetPermissionsActivity has been destroyed!"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Builds a debug line such as onRequestPermissionsResult(10, (android.permission.CAMERA),
        // (0)); each list part is left out when its array is null or empty.
        StringBuilder sb = new StringBuilder("onRequestPermissionsResult(");
        sb.append(requestCode);

        // append(", (permission, permission, ...)")
        if (null != permissions && permissions.length > 0) {
            sb.append(", (");

            boolean isFirst = true;

            for (String permission : permissions) {
                if (isFirst) {
                    isFirst = false;
                }
                else {
                    sb.append(", ");
                }

                sb.append(permission);
            }

            sb.append(")");
        }

        // append(", (PERMISSION_GRANTED, PERMISSION_DENIED, ...)")
        if (null != grantResults && grantResults.length > 0) {
            sb.append(", (");

            boolean isFirst = true;

            for (int result : grantResults) {
                if (isFirst) {
                    isFirst = false;
                }
                else {
                    sb.append(", ");
                }

                sb.append(result);
            }

            sb.append(")");
        }

        sb.append(")");

        Logger.d(TAG, sb.toString());

		switch (requestCode) {
			// Other request codes fall through the switch, so no result is reported for them until
			// onDestroy.
			case REQUEST_PERMISSION: {
				for (int permissionNum : grantResults) {
					// Stops at the first result that is not granted; -1 is
					// PackageManager.PERMISSION_DENIED and gets a fixed message, while any other
					// value is put into the message.
					if (permissionNum != PackageManager.PERMISSION_GRANTED) {
                        Logger.d(TAG, "permissionNum : " + permissionNum);

						String reasonMessage = "Permission not granted : " + permissionNum;

						if (permissionNum == -1) {
							reasonMessage = "Permission DENIED!";
						}

                        finishWithResult(PermissionsUtil.RequestResultType.FAIL, new Exception(reasonMessage));
						return;
					}
				}

                // Reached only when no entry in grantResults differed from PERMISSION_GRANTED.
                finishWithResult(PermissionsUtil.RequestResultType.SUCCESS, null);
			} // case
		} // switch
	}
}
