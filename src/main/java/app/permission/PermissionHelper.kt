package app.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.SparseArray
import app.ui.PermissionFragment
import app.util2.Registrable

/** The runtime permissions the web pages ask for, each with its own request code. */
enum class PermissionType(override val code: Int, override val names: Array<String>) : Registrable {
    CAMERA(129, arrayOf(Manifest.permission.CAMERA)),
    MIC(130, arrayOf(Manifest.permission.RECORD_AUDIO)),
    STORAGE(131, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));

    override val size: Int get() = names.size
    override val flags: Int get() = 0
}

/**
 * Checks and asks for runtime permissions. Requests go through the lounge's hidden
 * PermissionFragment, whose result comes back here (AppState.handlePermissionResult).
 */
object PermissionHelper {

    /** Told of the activity result of a request it started (file chooser, camera). */
    interface PermissionCallback {
        fun onResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    private val pending = SparseArray<(Boolean) -> Unit>()

    init {
        for (type in PermissionType.values()) Registrable.Registry.registry.put(type.code, type)
    }

    fun hasPermission(context: Context?, type: PermissionType): Boolean =
        context != null && type.names.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    /** Answers at once when granted already; else asks, and answers when the user has chosen. */
    fun requestPermission(activity: Activity, type: PermissionType, callback: (Boolean) -> Unit) {
        if (hasPermission(activity, type)) {
            callback(true)
            return
        }
        val fragment = activity.fragmentManager.findFragmentByTag(PermissionFragment.TAG)
        if (fragment == null) {
            callback(false)
            return
        }
        pending.put(type.code, callback)
        fragment.requestPermissions(type.names, type.code)
    }

    fun onPermissionResult(requestCode: Int, grantResults: IntArray) {
        val callback = pending.get(requestCode) ?: return
        pending.remove(requestCode)
        callback(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}
