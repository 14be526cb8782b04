package app.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.SparseArray
import app.auth.dialog.AddPermissionFragment
import app.auth.dialog.AppState
import app.ui.PermissionFragment
import app.util2.Registrable

/** The runtime permissions the web pages ask for, each with its own request code. */
enum class PermissionType(override val code: Int, override val names: Array<String>) : Registrable {
    /**
     * The codes must differ from each other, because pending callbacks are keyed by code.
     */
    CAMERA(129, arrayOf(Manifest.permission.CAMERA)),
    MIC(130, arrayOf(Manifest.permission.RECORD_AUDIO)),
    STORAGE(131, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));

    override val size: Int get() = names.size
    override val flags: Int get() = 0
}

/**
 * Checks and asks for runtime permissions. Requests go through the lounge's hidden
 * PermissionFragment (or, with no lounge open, one added for the request, which its caller
 * removes afterwards), whose result comes back here (AppState.handlePermissionResult).
 */
object PermissionHelper {

    /** Told of the activity result of a request it started (file chooser, camera). */
    interface PermissionCallback {
        fun onResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    private val pending = SparseArray<(Boolean) -> Unit>()

    /**
     * Every type is in the registry from the first use of this object, before any request.
     */
    init {
        for (type in PermissionType.values()) Registrable.Registry.registry.put(type.code, type)
    }

    /**
     * A null context means not granted; every name of the type must be granted.
     */
    fun hasPermission(context: Context?, type: Registrable): Boolean =
        context != null && type.names.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    fun isGranted(context: Context?, type: Registrable): Boolean = hasPermission(context, type)

    /** Answers at once when granted already; else asks, and answers when the user has chosen. */
    fun requestPermission(activity: Activity, type: Registrable, callback: (Boolean) -> Unit) {
        if (hasPermission(activity, type)) {
            callback(true)
            return
        }
        // Put again for a Registrable that is not a PermissionType.
        Registrable.Registry.registry.put(type.code, type)
        // One callback per code: a second request of the same type before the answer replaces the
        // first, which is then never called.
        pending.put(type.code, callback)
        val fragment = activity.fragmentManager.findFragmentByTag(PermissionFragment.TAG)
        if (fragment == null) {
            // With no fragment, one is added on the main thread to make the request; the callback
            // stays pending until the result.
            AppState.RestrictionChecker.runOnMain(AddPermissionFragment(activity, PermissionRequester(type)))
            return
        }
        fragment.requestPermissions(type.names, type.code)
    }

    fun onPermissionResult(requestCode: Int, grantResults: IntArray) {
        // Unknown or already answered codes are ignored. The entry is removed before the callback,
        // so a callback that asks again can register anew.
        val callback = pending.get(requestCode) ?: return
        pending.remove(requestCode)
        // An empty result, as when the request is cancelled, counts as denied; e.g. STORAGE needs
        // both read and write.
        callback(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}
