/*
 * Launches a permission-asking activity with the permissions and request code as extras; the
 * result comes back to the caller's onActivityResult under the same code.
 */
package webview2

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity

object PermissionsHelper {
    const val permissionRequestCode = 10

    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        val intent = Intent(activity, SimplePermissionsActivity::class.java).apply {
            putExtra("permissions", permissions)
            putExtra("requestCode", requestCode)
        }
        activity.startActivityForResult(intent, requestCode)
    }
}
